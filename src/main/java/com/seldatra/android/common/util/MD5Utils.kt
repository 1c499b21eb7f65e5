/*
 * Hashes a string with MD5 through the DigestUtils base and returns the digest as hex text.
 */
package com.seldatra.android.common.util

import java.security.NoSuchAlgorithmException
import kotlin.jvm.JvmStatic

/**
 * MD5 加密
 */
object MD5Utils : DigestUtils("MD5") {
    @Throws(NoSuchAlgorithmException::class)
    @JvmStatic
    fun md5(text: String): String {
        return digest(text).toHexString()
    }
}
