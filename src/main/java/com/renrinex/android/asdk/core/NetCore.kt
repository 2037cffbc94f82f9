package com.renrinex.android.asdk.core

import android.app.Application
import android.os.StatFs
import android.util.Base64
import com.renrinex.android.asdk.core.manager.HttpDns
import com.renrinex.android.asdk.core.net.GzipInterceptor
import com.renrinex.android.asdk.core.report.beacon.BeaconPayloadCodec
import com.renrinex.android.asdk.core.utils.CacheDirs
import com.renrinex.android.asdk.core.utils.DeviceInfoUtils
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The SDK's wire codec. A request value is Base64(AES-256/CBC/PKCS5(gzip(plain), iv)), a response
 * value the same over the response JSON, with its iv sent beside it in Base64. init_asdk uses the
 * key both sides hold (SHA-256 of INIT_SECRET); every other method uses SHA-256 of the
 * encryption.privateKey that init_asdk handed out (ASDKManager.signKey).
 */
object NetCore {
    @JvmField
    val instance = this

    private const val INIT_SECRET = "asdk-init-key-v1"

    private fun initKey() = sha256(INIT_SECRET)

    private fun sessionKey() = sha256(ASDKManager.signKey)

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))

    private fun aes(mode: Int, key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            doFinal(data)
        }

    private fun encode(key: ByteArray, data: ByteArray, iv: ByteArray): String =
        Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv, BeaconPayloadCodec.encode(data)), Base64.NO_WRAP)

    private fun decode(key: ByteArray, value: String, iv: String): String =
        String(BeaconPayloadCodec.decode(aes(Cipher.DECRYPT_MODE, key, Base64.decode(iv, Base64.DEFAULT), Base64.decode(value, Base64.DEFAULT))), Charsets.UTF_8)

    fun getInitGZipRequestString(data: ByteArray, iv: ByteArray): String = encode(initKey(), data, iv)

    fun getGZipRequestString(data: ByteArray, iv: ByteArray): String = encode(sessionKey(), data, iv)

    @JvmStatic
    fun getInitGZipResponseString(value: String, iv: String): String = decode(initKey(), value, iv)

    @JvmStatic
    fun getGZipResponseString(value: String, iv: String): String = decode(sessionKey(), value, iv)

    /** HMAC-SHA256 of [data] under [key]. */
    @JvmStatic
    fun sign(data: ByteArray, key: String): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            doFinal(data)
        }

    /** The SDK's one HTTP client: disk cache, 30 s timeouts, HTTPDNS, and gzip request bodies when [gzip]. */
    @JvmStatic
    fun createClient(gzip: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // 缓存配置
        val cacheDir = CacheDirs.getCacheDir(ASDKManager.app)

        val cacheSize = try {
            val stat = StatFs(cacheDir.absolutePath)
            val availableBytes = stat.blockCount.toLong() * stat.blockSize.toLong()
            val calculatedSize = availableBytes / 50

            // One fiftieth of the volume size, clamped to 5–200 MB. For example, 64 GB gives
            // about 1.28 GB and is capped at 200 MB, while 128 MB gives about 2.6 MB and is
            // raised to 5 MB.
            calculatedSize.coerceAtLeast(5L * 1024 * 1024).coerceAtMost(200L * 1024 * 1024)
        } catch (e: IllegalArgumentException) {
            // StatFs throws IllegalArgumentException for a path it cannot stat, so the minimum
            // size is used.
            5L * 1024 * 1024
        }

        builder
            .cache(Cache(cacheDir, cacheSize))

        if (gzip) {
            builder.addInterceptor(GzipInterceptor())
        }

        builder
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .dns(HttpDns())

        return builder.build()
    }

    /**
     * Checks the app's signing certificate (lowercase hex SHA-1) against the release and debug
     * signatures init_asdk names. Returns the error text, or null when one of them matches.
     */
    @JvmStatic
    fun initContext(app: Application, apkSign: String, debugApkSign: String): String? {
        val sign = DeviceInfoUtils.getSignatureSha1() ?: return "apk signature unreadable"
        if (sign.isEmpty() || (sign != apkSign && sign != debugApkSign)) {
            return "apk signature $sign does not match"
        }
        return null
    }
}
