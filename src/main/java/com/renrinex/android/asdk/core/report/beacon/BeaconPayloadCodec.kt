/*
 * Gzips outgoing beacon packages and gunzips incoming ones. defaultResponse is built once, when
 * the object is first used.
 */
package com.renrinex.android.asdk.core.report.beacon

import com.tencent.beacon.pack.ResponsePackageV2
import com.tencent.beacon.pack.b_2
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Beacon 请求/响应包的传输编码（gzip）
 */
object BeaconPayloadCodec {

    fun encode(data: ByteArray): ByteArray {
        val output = ByteArrayOutputStream()
        // use closes the gzip stream before toByteArray, and closing writes the gzip trailer;
        // reading the bytes earlier would give a cut-off stream.
        GZIPOutputStream(output).use { it.write(data) }
        return output.toByteArray()
    }

    fun decode(data: ByteArray): ByteArray = GZIPInputStream(data.inputStream()).use { it.readBytes() }

    /**
     * An encoded empty success package, the answer when nothing is sent.
     */
    val defaultResponse: ByteArray = b_2().also { ResponsePackageV2().writeTo(it) }.b().let { encode(it) }
}
