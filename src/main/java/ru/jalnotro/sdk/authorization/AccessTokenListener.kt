package ru.jalnotro.sdk.authorization

/**
 * Pairs a token callback with whether a missing login should start sign-in.
 */
private data class AccessTokenListener(val function: (String) -> Unit, val loginIfAbsent: Boolean)
