/*
 * Stand-in of the RuStore logger hook (ru.rustore.sdk.billingclient.provider.logger), written for this project.
 */
package ru.rustore.sdk.billingclient.provider.logger

interface ExternalPaymentLogger {
    fun v(throwable: Throwable?, message: () -> String)
    fun d(throwable: Throwable?, message: () -> String)
    fun i(throwable: Throwable?, message: () -> String)
    fun w(throwable: Throwable?, message: () -> String)
    fun e(throwable: Throwable?, message: () -> String)
}
