/*
 * Function adapter passing each URL to the activity's handleResultStatus.
 */
package com.renrinex.android.asdk.channel.web

class UrlLoader(private val activity: PayWebViewHalfScreenActivity) : Function1<String, Unit> {
    override operator fun invoke(url: String) {
        activity.handleResultStatus(url)
    }
}
