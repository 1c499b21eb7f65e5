/*
 * Computes message digests with the algorithm name given at construction, for byte arrays,
 * strings, files and streams. Each call creates its own MessageDigest, so the instance keeps no
 * state between calls. The String and File overloads delegate to the byte-array and stream
 * versions.
 */
package com.seldatra.android.common.util

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 计算消息摘要
 */
open class DigestUtils(
    private val algorithm: String
) {
    @Throws(NoSuchAlgorithmException::class)
    fun digest(bytes: ByteArray): ByteArray {
        val messageDigest = MessageDigest.getInstance(algorithm)
        return messageDigest.digest(bytes)
    }

    @Throws(NoSuchAlgorithmException::class)
    fun digest(text: String): ByteArray {
        // Kotlin's toByteArray() encodes the string as UTF-8.
        val bytes = text.toByteArray()
        return digest(bytes)
    }

    @Throws(NoSuchAlgorithmException::class, IOException::class)
    fun digest(file: File): ByteArray {
        // use closes the file stream even when reading or the digest throws.
        return FileInputStream(file).use { digest(it) }
    }

    @Throws(NoSuchAlgorithmException::class, IOException::class)
    fun digest(input: InputStream): ByteArray {
        val messageDigest = MessageDigest.getInstance(algorithm)
        val buffer = ByteArray(1024)
        var len = input.read(buffer)
        // Reads in 1024-byte chunks until read returns -1 at end of stream; a read of 0 also ends
        // the loop.
        while (len > 0) {
            messageDigest.update(buffer, 0, len)
            len = input.read(buffer)
        }
        return messageDigest.digest()
    }

    /**
     * Declared as a member extension, so it can be called only where a DigestUtils instance is in
     * scope, for example inside with(digestUtils).
     */
    fun ByteArray.toHexString(): String {
        val builder = StringBuilder()
        for (byte in this) {
            // Masking with 0xFF turns a negative byte into 0..255; single-digit values get a
            // leading zero, so 0x0A becomes "0a".
            val hex = Integer.toHexString(byte.toInt() and 0xFF)
            if (hex.length < 2) {
                builder.append(0)
            }
            builder.append(hex)
        }
        return builder.toString()
    }
}
