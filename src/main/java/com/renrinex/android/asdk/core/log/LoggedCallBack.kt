/*
 * Gives the game each finished log line, with timestamp and level letter.
 */
package com.renrinex.android.asdk.core.log

/**
 * 游戏传入的日志回调：SDK 写下的每一行日志都会交给它
 */
fun interface LoggedCallBack {
    fun onLogged(line: String)
}
