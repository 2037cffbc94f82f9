package ru.jalnotro.sdk.authorization

/**
 * Pairs a token callback with whether a missing login should start sign-in.
 */
private data class AccessTokenListener(val function: (String) -> Unit, val loginIfAbsent: Boolean)

/**
 * The token requests waiting for the next auth outcome. A missing token reaches them as "".
 */
internal class AccessTokenListenersContainer {
    private val listeners = mutableListOf<AccessTokenListener>()

    @Synchronized
    fun addListener(loginIfAbsent: Boolean, function: (String) -> Unit) {
        listeners += AccessTokenListener(function, loginIfAbsent)
    }

    /** Whether a waiting request asked for sign-in when there is no user. */
    @Synchronized
    fun loginIfAbsent(): Boolean = listeners.any { it.loginIfAbsent }

    fun notifyAndClear(token: String?) {
        val waiting = synchronized(this) { listeners.toList().also { listeners.clear() } }
        waiting.forEach { it.function(token.orEmpty()) }
    }
}
