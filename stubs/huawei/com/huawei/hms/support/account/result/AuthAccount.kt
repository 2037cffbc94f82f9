/*
 * Stand-in of the HMS signed-in account (com.huawei.hms.support.account.result), written for this project: the
 * fields the app reads, as a test or the example sets them.
 */
package com.huawei.hms.support.account.result

import android.net.Uri

class AuthAccount(
    val openId: String,
    val unionId: String,
    val displayName: String,
    val email: String,
    val authorizationCode: String,
    val avatarUriString: String = "",
    val countryCode: String = "",
    val serviceCountryCode: String = "",
    val gender: Int = -1,
    val carrierId: Int = 0
) {
    val avatarUri: Uri get() = Uri.parse(avatarUriString)
}
