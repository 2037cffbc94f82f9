/*
 * Stand-ins of the Jalnotro store app's auth answer (ru.jalnotro.auth.ipc.entity), written for this project.
 * code 0 = signed in, 3 = no user, 5 = no permission.
 */
package ru.jalnotro.auth.ipc.entity

data class AuthResult(val code: Int, val message: String?, val authData: AuthData?)

data class AuthData(val userId: String?, val token: String?, val ssoGuid: String?)
