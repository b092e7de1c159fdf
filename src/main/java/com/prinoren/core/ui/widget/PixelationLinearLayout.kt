/*
 * Open LinearLayout that scales its layout sizes and spacing through PixelationDesign when
 * measured. Subclasses get the same scaling.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * 按 pow 缩放布局文件里的尺寸、内外边距的 LinearLayout
 */
open class PixelationLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val design = PixelationDesign(this, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        design.measure(this, widthMeasureSpec, heightMeasureSpec) { w, h -> super.onMeasure(w, h) }
    }
}
