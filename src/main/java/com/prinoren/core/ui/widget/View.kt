/*
 * Provides screen helpers for any View. isPad tests the screen-size class, countPow turns the
 * display's shorter side into the Pixelation widgets' scale factor, and isNightMode reads the
 * night bits of uiMode.
 */
package com.prinoren.core.ui.widget

import android.content.res.Configuration
import android.view.View

fun View.isPad(): Boolean {
    // Large and xlarge screens both count as a pad.
    return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

/**
 * Uses the shorter side so rotation does not change the factor; e.g. a pad with a 1600 px short
 * side gets 1600 × 0.85 / 1080 ≈ 1.259.
 */
fun View.countPow(): Float {
    // 计算缩放比例(pad比例减小放大倍数)
    return (
        (Math.min(
            context.resources.displayMetrics.heightPixels,
            context.resources.displayMetrics.widthPixels
        ) * if (isPad()) {
            0.85f
        } else {
            1.00f
        }) / 1080.0f
    )
}

fun View.isNightMode(): Boolean {
    return (this.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
