/*
 * Renders text as a square black-and-white QR code bitmap.
 */
package com.prinoren.core.common.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object CodeUtils {
    /**
     * 生成 size×size 的二维码图片，失败时返回 null
     */
    fun createQRCode(content: String, size: Int): Bitmap? = try {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        // Pixels are row-major: index it maps to column it % size and row it / size. With size 3,
        // index 5 is column 2, row 1.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    } catch (e: WriterException) {
        MgLog.e("二维码生成失败: ${e.message}")
        null
    }
}
