/*
 * Turns UTF-8 text into single-line Base64, optionally gzipping it first, and converts it back
 * again.
 */
package com.prinoren.core.common.util

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Base64 编码，可先 gzip 压缩；结果含 + / =，放进 URL 前需要编码
 */
object Base64Coder {

    fun compressAndEncode(data: String, gzip: Boolean): String {
        var bytes = data.toByteArray(Charsets.UTF_8)
        if (gzip) {
            val out = ByteArrayOutputStream()
            // use closes the gzip stream, which writes its trailer. Reading the bytes out before
            // close would give incomplete data.
            GZIPOutputStream(out).use { it.write(bytes) }
            bytes = out.toByteArray()
        }
        // NO_WRAP keeps the result on one line. For example, "ab" without gzip gives YWI=.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * compressAndEncode 的逆操作；空串或无法解码时返回 null
     */
    fun decodeAndUnCompress(data: String?, gzip: Boolean): String? {
        if (data.isNullOrEmpty()) return null
        return try {
            var bytes = Base64.decode(data, Base64.NO_WRAP)
            if (gzip) {
                // A gzip flag that does not match the encoding either fails and returns null or
                // yields unreadable text.
                bytes = GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes() }
            }
            String(bytes, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Gives the same output as compressAndEncode(s, false).
     */
    fun encodeString(s: String): String = Base64.encodeToString(s.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
