/*
 * Builds tiny APKs by hand and points the app's sourceDir at them to see which channel
 * getApkChannel reads. A value in the APK Signing Block is expected to win over a marked zip
 * comment, and an APK with neither gives an empty string.
 */
package com.renrinex.android.channel

import com.renrinex.android.asdk.core.utils.ApkChannelUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ChannelReaderTest {

    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    /** A one-entry zip, with an APK Signing Block holding [v2] and a zip comment holding [v1]. */
    private fun apk(v2: String?, v1: String?): File {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry("a.txt")); it.write("a".toByteArray()) }
        var zip = out.toByteArray()
        // With no zip comment, the EOCD record is the last 22 bytes.
        val eocd = zip.size - 22
        if (v2 != null) {
            val value = v2.toByteArray()
            // One ID-value pair holds an 8-byte length of the id plus the value, then the id, then
            // the value. For 10011 the length is 4 + 5 = 9, in 17 bytes.
            val pair = le(12 + value.size).putLong(4L + value.size).putInt(0x7a786b21).put(value).array()
            // The size fields count the pairs, the second size field and the 16-byte magic: 17 +
            // 24 = 41 for 10011.
            val size = pair.size + 24L
            val block = le(8).putLong(size).array() + pair + le(8).putLong(size).array() + "APK Sig Block 42".toByteArray()
            // EOCD offset 16 holds where the central directory starts. The block is inserted
            // there, and that offset is moved forward by the block's length.
            val cd = ByteBuffer.wrap(zip, eocd + 16, 4).order(ByteOrder.LITTLE_ENDIAN).int
            zip = zip.copyOfRange(0, cd) + block + zip.copyOfRange(cd, zip.size)
            ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).putInt(zip.size - 22 + 16, cd + block.size)
        }
        if (v1 != null) {
            // The comment holds the channel, its 2-byte length and the !ASDK! marker. The EOCD's
            // last two bytes give the comment size.
            val comment = v1.toByteArray() + le(2).putShort(v1.length.toShort()).array() + "!ASDK!".toByteArray()
            ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).putShort(zip.size - 2, comment.size.toShort())
            zip += comment
        }
        return File.createTempFile("app", ".apk").apply { writeBytes(zip) }
    }

    private fun channelOf(file: File): String {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.sourceDir = file.path
        return ApkChannelUtils.getApkChannel(app)
    }

    @Test
    fun signingBlockChannelFirstThenZipComment() {
        assertEquals("10011", channelOf(apk("10011", "v1chan")))
        assertEquals("v1chan", channelOf(apk(null, "v1chan")))
        assertEquals("", channelOf(apk(null, null)))
    }
}
