/*
 * MD5 of the UTF-8 bytes. %02x pads each byte, so 0x0a becomes 0a.
 */
package com.prinoren.core.common.util

import java.security.MessageDigest

object MD5Util {
    /**
     * 32 位小写十六进制 MD5
     */
    fun md5Hex(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
