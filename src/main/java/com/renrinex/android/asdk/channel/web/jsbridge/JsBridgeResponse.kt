/*
 * Packages an error message and a result of any type as a JS bridge reply, and turns it into JSON
 * through jsonString. Only the three @Expose fields are written, and errCode stays 0 because
 * nothing here sets it.
 */
package com.renrinex.android.asdk.channel.web.jsbridge

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JsBridgeResponse<T> (errMsg: String?, result: T) {

    @SerializedName("errCode")
    @Expose
    private var errCode: Int = 0

    @SerializedName("errMsg")
    @Expose
    private var errMsg: String? = errMsg

    @SerializedName("result")
    @Expose
    private var result: T = result

    // Serializes only the @Expose fields with a shared, lazily created Gson; yields "" on failure.
    val jsonString: String
        get() {
            try {
                // The Gson is built only once, on first use. If building it throws, the holder is
                // cleared, so the !! below throws and the getter returns "".
                if (GsonHolder.gson == null) {
                    GsonHolder.gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                }
            } catch (error: Throwable) {
                try {
                    error.printStackTrace()
                    GsonHolder.gson = null
                } catch (exception: Exception) {
                    return ""
                }

            }

            try {
                return GsonHolder.gson!!.toJson(this)
            } catch (e: Exception) {
                return ""
            }

        }
}
