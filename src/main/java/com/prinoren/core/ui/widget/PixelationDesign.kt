/*
 * Stores the design values from a view's layout attributes at construction and applies them scaled
 * by the view's pow factor. Minimum sizes and text size are scaled once in init. Margins, padding
 * and exact sizes are applied in measure, which the owning view must call from onMeasure, passing
 * its super measure. Scaling always starts from the stored design values, so repeated measures do
 * not compound.
 */
package com.prinoren.core.ui.widget

import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * 布局文件里的设计尺寸：宽高、最小宽高、内外边距按 pow 缩放，规则与其它 Pixelation 控件相同
 * (文字控件的字号在创建时缩放一次)
 */
internal class PixelationDesign(view: View, attrs: AttributeSet?) {
    private val pow = view.countPow()
    private val size = IntArray(2)
    private val padding = IntArray(4)
    private val margin = IntArray(4)

    init {
        val context = view.context
        var ta = context.obtainStyledAttributes(
            attrs, intArrayOf(
                android.R.attr.layout_width,
                android.R.attr.layout_height,
                android.R.attr.minWidth,
                android.R.attr.minHeight
            )
        )
        // getLayoutDimension gives pixels, or negative values for match_parent and wrap_content.
        // Only positive values are scaled later.
        size[0] = ta.getLayoutDimension(0, 0)
        size[1] = ta.getLayoutDimension(1, 0)
        val minWidth = ta.getLayoutDimension(2, 0)
        if (minWidth > 0) {
            view.minimumWidth = (minWidth * pow).toInt()
        }
        val minHeight = ta.getLayoutDimension(3, 0)
        if (minHeight > 0) {
            view.minimumHeight = (minHeight * pow).toInt()
        }
        ta.recycle()
        ta = context.obtainStyledAttributes(
            attrs, intArrayOf(
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom,
                android.R.attr.layout_margin,
                android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginTop,
                android.R.attr.layout_marginRight,
                android.R.attr.layout_marginBottom
            )
        )
        // 先取统一的值，单独给出的一边再覆盖
        for (i in 0..3) {
            // Index 0 is the uniform padding and index 5 the uniform margin. For example, padding
            // 10px with paddingTop 4px gives left 10, top 4, right 10, bottom 10.
            padding[i] = ta.getDimensionPixelSize(if (ta.hasValue(i + 1)) i + 1 else 0, 0)
            margin[i] = ta.getDimensionPixelSize(if (ta.hasValue(i + 6)) i + 6 else 5, 0)
        }
        ta.recycle()
        if (view is TextView) {
            // textSize is already in pixels, so 20px with pow 1.5 becomes 30px. It is scaled once
            // here, not on every measure.
            view.textSize.let { view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, it * pow) }
        }
    }

    /**
     * 在 onMeasure 里调用：设好缩放后的外边距和内边距，再用缩放后的固定宽高(仅 EXACTLY)测量
     */
    fun measure(view: View, widthMeasureSpec: Int, heightMeasureSpec: Int, superMeasure: (Int, Int) -> Unit) {
        val params = view.layoutParams
        // Margins are written only when the layout gave some and the parent's params support
        // margins.
        if (margin.any { it != 0 } && params is ViewGroup.MarginLayoutParams) {
            params.setMargins(scale(margin[0]), scale(margin[1]), scale(margin[2]), scale(margin[3]))
            view.layoutParams = params
        }
        if (padding.any { it != 0 }) {
            view.setPadding(scale(padding[0]), scale(padding[1]), scale(padding[2]), scale(padding[3]))
        }
        superMeasure(spec(size[0], widthMeasureSpec), spec(size[1], heightMeasureSpec))
    }

    private fun scale(value: Int) = (value * pow).toInt()

    private fun spec(design: Int, measureSpec: Int) =
        if (design > 0 && View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.EXACTLY) {
            // A design width of 100px with pow 0.5 becomes exactly 50px. Wrap, match and AT_MOST
            // specs pass through unchanged.
            View.MeasureSpec.makeMeasureSpec(scale(design), View.MeasureSpec.EXACTLY)
        } else {
            measureSpec
        }
}
