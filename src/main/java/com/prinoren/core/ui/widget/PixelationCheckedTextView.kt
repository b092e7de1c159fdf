/*
 * CheckedTextView whose layout sizes, spacing and text size are scaled by PixelationDesign.
 * Measuring goes through the design, which calls back into the normal CheckedTextView measure.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckedTextView

/**
 * 按 pow 缩放字号、尺寸、内外边距的 CheckedTextView (会员中心的页签)
 */
class PixelationCheckedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.checkedTextViewStyle
) : CheckedTextView(context, attrs, defStyleAttr) {
    private val design = PixelationDesign(this, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        design.measure(this, widthMeasureSpec, heightMeasureSpec) { w, h -> super.onMeasure(w, h) }
    }
}
