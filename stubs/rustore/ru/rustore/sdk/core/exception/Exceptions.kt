/*
 * Stand-ins of the RuStore SDK exceptions (ru.rustore.sdk.core.exception), written for this project.
 */
package ru.rustore.sdk.core.exception

/** The RuStore app is not installed on the device. */
class RuStoreNotInstalledException : RuntimeException("RuStore is not installed")

/** The payment ended in a state the SDK does not know. */
class UnknownPaymentException : RuntimeException("unknown payment result")
