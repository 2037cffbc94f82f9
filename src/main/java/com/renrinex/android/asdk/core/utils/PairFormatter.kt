/*
 * Formats a string pair as key=value, usable wherever a function is expected.
 */
package com.renrinex.android.asdk.core.utils

import kotlin.Pair

object PairFormatter : (Pair<String, String>) -> String {

    override fun invoke(p1: Pair<String, String>): String {
        val (key, value) = p1
        return "$key=$value"
    }

}
