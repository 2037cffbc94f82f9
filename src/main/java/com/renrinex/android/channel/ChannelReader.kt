package com.renrinex.android.channel

import com.renrinex.android.asdk.core.log.LoggerFactory
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads the channel written into an APK.
 * v2: the value of the id-value pair [ChannelMagic.v2BlockId] in the APK Signing Block, which sits
 * right before the central directory, as UTF-8.
 * v1: the zip comment ends with the UTF-8 channel, its length (2 bytes, little endian) and
 * [ChannelMagic.v1Magic].
 */
object ChannelReader {
    var initialized = false
    var isCmd = false
    val logger = LoggerFactory.getLogger("ChannelReaderLog")

    private const val EOCD_SIGNATURE = 0x06054b50
    private const val EOCD_SIZE = 22
    private val SIGNING_BLOCK_MAGIC = "APK Sig Block 42".toByteArray()

    fun readV2(file: File): ChannelResult {
        val result = ChannelResult()
        RandomAccessFile(file, "r").use { raf ->
            val eocd = findEocd(raf) ?: return result
            val cdOffset = read(raf, eocd + 16, 4).int.toLong() and 0xffffffffL
            if (cdOffset < 32 || cdOffset > eocd) return result
            // The block ends with its size (8 bytes) and the magic (16 bytes).
            val footer = read(raf, cdOffset - 24, 24)
            val blockSize = footer.long
            if (!footer.array().copyOfRange(8, 24).contentEquals(SIGNING_BLOCK_MAGIC)
                || blockSize < 24 || blockSize > cdOffset - 8
            ) return result
            // Pairs follow the leading size field: length (8 bytes), id (4 bytes), value.
            var pos = cdOffset - blockSize
            val end = cdOffset - 24
            while (pos + 12 <= end) {
                val pair = read(raf, pos, 12)
                val length = pair.long
                if (length < 4 || pos + 8 + length > end) return result
                if (pair.int == ChannelMagic.v2BlockId) {
                    result.channel = String(read(raf, pos + 12, (length - 4).toInt()).array(), Charsets.UTF_8)
                    result.success = true
                    return result
                }
                pos += 8 + length
            }
        }
        return result
    }

    fun readV1(file: File): ChannelResult {
        val result = ChannelResult()
        RandomAccessFile(file, "r").use { raf ->
            val eocd = findEocd(raf) ?: return result
            val comment = read(raf, eocd + EOCD_SIZE, (raf.length() - eocd - EOCD_SIZE).toInt()).array()
            val magic = ChannelMagic.v1Magic
            val lengthPos = comment.size - magic.size - 2
            if (magic.isEmpty() || lengthPos < 0
                || !comment.copyOfRange(lengthPos + 2, comment.size).contentEquals(magic)
            ) return result
            val length = (comment[lengthPos].toInt() and 0xff) or ((comment[lengthPos + 1].toInt() and 0xff) shl 8)
            if (length > lengthPos) return result
            result.channel = String(comment, lengthPos - length, length, Charsets.UTF_8)
            result.success = true
        }
        return result
    }

    /** Offset of the end-of-central-directory record, whose comment must reach the end of the file. */
    private fun findEocd(raf: RandomAccessFile): Long? {
        val length = raf.length()
        if (length < EOCD_SIZE) return null
        val tailSize = minOf(length, EOCD_SIZE + 0xffffL).toInt()
        val tail = read(raf, length - tailSize, tailSize)
        for (i in tailSize - EOCD_SIZE downTo 0) {
            if (tail.getInt(i) == EOCD_SIGNATURE
                && (tail.getShort(i + 20).toInt() and 0xffff) == tailSize - EOCD_SIZE - i
            ) return length - tailSize + i
        }
        return null
    }

    private fun read(raf: RandomAccessFile, offset: Long, size: Int): ByteBuffer {
        val bytes = ByteArray(size)
        raf.seek(offset)
        raf.readFully(bytes)
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    }
}
