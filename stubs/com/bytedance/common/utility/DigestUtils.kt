// Stand-in for the common digest helper: MD5 of a string's UTF-8 bytes as lower-case hex.
package com.bytedance.common.utility

import java.security.MessageDigest

object DigestUtils {
    @JvmStatic
    fun md5Hex(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
