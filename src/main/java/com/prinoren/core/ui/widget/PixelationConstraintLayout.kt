/*
 * Reads the size, minimum size, padding and margins declared in XML for this ConstraintLayout and
 * multiplies each by the factor pow, so the layout scales from its designed dimensions. The
 * three-argument constructor, which the two-argument one also reaches, calls init. init stores the
 * raw values in the design fields and applies the scaled minimums at once. onMeasure then rewrites
 * exact width and height specs, margins and padding with scaled values before ConstraintLayout
 * measures. The design fields are public, so changes to them take effect on the next measure pass.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

open class PixelationConstraintLayout : ConstraintLayout {
    constructor(context: Context) : super(context)

    /**
     * Delegates with a default style of 0, so init still runs for layouts inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    var pow = 0f // 缩放系数

    var designWidth = 0 // 在布局文件中设计的宽度

    var designHeight = 0 // 在布局文件中设计的高度

    var designPadding = 0 // 在布局文件中设计的上下左右

    var designPaddingLeft = 0 // 在布局文件中设计的左边

    var designPaddingTop = 0 // 在布局文件中设计的上边

    var designPaddingRight = 0 // 在布局文件中设计的右边

    var designPaddingBottom = 0 // 在布局文件中设计的下边

    var designMargin = 0 // 在布局文件中设计的外边距

    var designMarginLeft = 0 // 在布局文件中设计的外边距

    var designMarginTop = 0 // 在布局文件中设计的外边距

    var designMarginRight = 0 // 在布局文件中设计的外边距

    var designMarginBottom = 0 // 在布局文件中设计的外边距

    private fun init(context: Context, attrs: AttributeSet?) {
        // pow is computed first because the minimum width and height below are scaled by it as
        // they are read.
        pow = countPow()
        var ta = context.obtainStyledAttributes(
            attrs, intArrayOf(
                android.R.attr.layout_width,
                android.R.attr.layout_height
            )
        )
        // getLayoutDimension gives negative constants for match_parent and wrap_content, and 0
        // when the attribute is absent. Only a positive result is later treated as a design size.
        designWidth = ta.getLayoutDimension(0, 0)
        designHeight = ta.getLayoutDimension(1, 0)
        ta.recycle()
        ta = context.obtainStyledAttributes(
            attrs, intArrayOf(
                android.R.attr.minWidth,
                android.R.attr.minHeight
            )
        )
        val minWidth = ta.getLayoutDimension(0, 0)
        // Minimums are applied once here, not in onMeasure. For example, a minWidth of 40 with pow
        // 1.5 gives a minimumWidth of 60.
        if (minWidth > 0) {
            minimumWidth = (minWidth * pow).toInt()
        }
        val minHeight = ta.getLayoutDimension(1, 0)
        if (minHeight > 0) {
            minimumHeight = (minHeight * pow).toInt()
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
                android.R.attr.layout_marginBottom,
            )
        )
        // The shorthand padding is the default for every side, and a side-specific attribute
        // overrides it. For example, padding 10 with paddingLeft 4 gives left 4 and 10 on the
        // other sides. Indices follow the order of the attribute array above.
        designPadding = ta.getDimensionPixelSize(0, 0)
        designPaddingLeft = designPadding
        designPaddingTop = designPadding
        designPaddingRight = designPadding
        designPaddingBottom = designPadding
        if (ta.hasValue(1)) {
            designPaddingLeft = ta.getDimensionPixelSize(1, 0)
        }
        if (ta.hasValue(2)) {
            designPaddingTop = ta.getDimensionPixelSize(2, 0)
        }
        if (ta.hasValue(3)) {
            designPaddingRight = ta.getDimensionPixelSize(3, 0)
        }
        if (ta.hasValue(4)) {
            designPaddingBottom = ta.getDimensionPixelSize(4, 0)
        }

        // Margins follow the same rule, with layout_margin as the default for each side.
        designMargin = ta.getDimensionPixelSize(5, 0)
        designMarginLeft = designMargin
        designMarginTop = designMargin
        designMarginRight = designMargin
        designMarginBottom = designMargin
        if (ta.hasValue(6)) {
            designMarginLeft = ta.getDimensionPixelSize(6, 0)
        }
        if (ta.hasValue(7)) {
            designMarginTop = ta.getDimensionPixelSize(7, 0)
        }
        if (ta.hasValue(8)) {
            designMarginRight = ta.getDimensionPixelSize(8, 0)
        }
        if (ta.hasValue(9)) {
            designMarginBottom = ta.getDimensionPixelSize(9, 0)
        }
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // Only an EXACTLY spec is replaced, using the scaled design size. For example, designWidth
        // 200 with pow 1.5 gives an exact width of 300. AT_MOST and UNSPECIFIED specs pass through
        // unchanged.
        if (designWidth > 0) {
            val mode = MeasureSpec.getMode(widthMeasureSpec)
            if (mode == MeasureSpec.EXACTLY) {
                widthMeasureSpec =
                    MeasureSpec.makeMeasureSpec((designWidth * pow).toInt(), MeasureSpec.EXACTLY)
            }
        }
        if (designHeight > 0) {
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            if (mode == MeasureSpec.EXACTLY) {
                heightMeasureSpec =
                    MeasureSpec.makeMeasureSpec((designHeight * pow).toInt(), MeasureSpec.EXACTLY)
            }
        }
        // Scaled margins are written into the current layout params on every measure and assigned
        // back to the view. If the params don't carry margins, nothing is changed.
        if (designMarginLeft != 0 || designMarginTop != 0 || designMarginRight != 0 || designMarginBottom != 0) {
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val params: ViewGroup.MarginLayoutParams =
                    layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(
                    (designMarginLeft * pow).toInt(),
                    (designMarginTop * pow).toInt(),
                    (designMarginRight * pow).toInt(),
                    (designMarginBottom * pow).toInt()
                )
                layoutParams = params
            }
        }
        // Padding is recomputed from the design values on every pass. Whenever any design side is
        // non-zero, padding set elsewhere is replaced.
        if (designPaddingLeft != 0 || designPaddingTop != 0 || designPaddingRight != 0 || designPaddingBottom != 0) {
            setPadding(
                (designPaddingLeft * pow).toInt(),
                (designPaddingTop * pow).toInt(),
                (designPaddingRight * pow).toInt(),
                (designPaddingBottom * pow).toInt()
            )
        }
        // The possibly rewritten specs go to ConstraintLayout, which measures the children against
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Adds nothing to ConstraintLayout's own layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }
}
