/*
 * A button whose size, text size, minimum size, padding and margins from XML are multiplied by the
 * factor from countPow(). The constructors that take attributes read the raw values once in init
 * and scale the text and minimum sizes there. onMeasure then applies the scaled fixed width or
 * height, margins and padding on every pass, always from the stored design values, so repeated
 * passes don't compound. The one-argument constructor skips init, which leaves every design value
 * at 0, so onMeasure passes the specs through unchanged.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

class PixelationButton : AppCompatButton {
    /**
     * These hold raw pixel values from the XML attributes, before scaling by pow. Width and height
     * stay 0 when the attribute is absent, and hold negative codes for match_parent or
     * wrap_content.
     */
    private var designWidth = 0
    private var designHeight = 0
    private var designPadding = 0
    private var designPaddingLeft = 0
    private var designPaddingTop = 0
    private var designPaddingRight = 0
    private var designPaddingBottom = 0
    private var designMargin = 0
    private var designMarginLeft = 0
    private var designMarginTop = 0
    private var designMarginRight = 0
    private var designMarginBottom = 0
    /**
     * This is the scale factor from countPow(); it stays 0 until init runs.
     */
    private var pow = 0f

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.buttonStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        pow = countPow()
        includeFontPadding = false
        gravity = Gravity.CENTER

        // textSize is already in pixels, so the scaled value is set in px units. This runs once,
        // so the text is scaled a single time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * pow)
        var typedArray = context.obtainStyledAttributes(attrs, intArrayOf(
                android.R.attr.layout_width,
                android.R.attr.layout_height))
        designWidth = typedArray.getLayoutDimension(0, 0)
        designHeight = typedArray.getLayoutDimension(1, 0)
        typedArray.recycle()


        // typedArray 定义好下面几个属性，算单位 dp 转 px
        typedArray = context.obtainStyledAttributes(attrs, intArrayOf(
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

        ))
        // The padding attribute seeds all four sides, and each specific side that is present
        // overrides it. For example, padding 8 with paddingLeft 12 gives 12, 8, 8, 8.
        designPaddingBottom = typedArray.getDimensionPixelSize(0, 0).also {
            designPaddingRight = it
            designPaddingTop = it
            designPaddingLeft = it
            designPadding = it
        }
        if (typedArray.hasValue(1)) {
            designPaddingLeft = typedArray.getDimensionPixelSize(1, 0)
        }
        if (typedArray.hasValue(2)) {
            designPaddingTop = typedArray.getDimensionPixelSize(2, 0)
        }
        if (typedArray.hasValue(3)) {
            designPaddingRight = typedArray.getDimensionPixelSize(3, 0)
        }
        if (typedArray.hasValue(4)) {
            designPaddingBottom = typedArray.getDimensionPixelSize(4, 0)
        }
        // Margins follow the same rule as padding: they are seeded from layout_margin and
        // overridden per side.
        designMarginBottom = typedArray.getDimensionPixelSize(5, 0).also {
            designMarginRight = it
            designMarginTop = it
            designMarginLeft = it
            designMargin = it
        }
        if (typedArray.hasValue(6)) {
            designMarginLeft = typedArray.getDimensionPixelSize(6, 0)
        }
        if (typedArray.hasValue(7)) {
            designMarginTop = typedArray.getDimensionPixelSize(7, 0)
        }
        if (typedArray.hasValue(8)) {
            designMarginRight = typedArray.getDimensionPixelSize(8, 0)
        }
        if (typedArray.hasValue(9)) {
            designMarginBottom = typedArray.getDimensionPixelSize(9, 0)
        }
        typedArray.recycle()

        typedArray = context.obtainStyledAttributes(attrs, intArrayOf(
                android.R.attr.minWidth,
                android.R.attr.minHeight))
        val minWidth = typedArray.getLayoutDimension(0, 0)
        // Only positive minimums are scaled and set. An absent attribute reads as 0 and leaves the
        // style's minimum in place.
        if (minWidth > 0) {
            minimumWidth = (minWidth * pow).toInt()
        }
        val minHeight = typedArray.getLayoutDimension(1, 0)
        if (minHeight > 0) {
            minimumHeight = (minHeight * pow).toInt()
        }
        typedArray.recycle()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // 定宽
        if (designWidth > 0) {
            val mode = MeasureSpec.getMode(widthMeasureSpec)
            when (mode) {
                // Only an exact spec is replaced. For example, designWidth 200 with pow 1.5
                // becomes an exact 300 px, while AT_MOST and UNSPECIFIED keep the parent's spec.
                MeasureSpec.EXACTLY -> widthMeasureSpec = MeasureSpec.makeMeasureSpec((designWidth * pow).toInt(), MeasureSpec.EXACTLY)
                MeasureSpec.AT_MOST -> {
                }
                MeasureSpec.UNSPECIFIED -> {
                }
            }
        }

        // 定高
        if (designHeight > 0) {
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            when (mode) {
                MeasureSpec.EXACTLY -> heightMeasureSpec = MeasureSpec.makeMeasureSpec((designHeight * pow).toInt(), MeasureSpec.EXACTLY)
                MeasureSpec.AT_MOST -> {
                }
                MeasureSpec.UNSPECIFIED -> {
                }
            }
        }

        // margin
        if (designMarginLeft != 0 || designMarginTop != 0 || designMarginRight != 0 || designMarginBottom != 0) {
            // Margins are set only when the parent uses margin-aware params. Reassigning
            // layoutParams hands the updated margins back to the view.
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val margin = layoutParams as ViewGroup.MarginLayoutParams
                margin.setMargins((designMarginLeft * pow).toInt(), (designMarginTop * pow).toInt(),
                        (designMarginRight * pow).toInt(), (designMarginBottom * pow).toInt())
                layoutParams= margin
            }
        }

        // padding
        if (designPaddingLeft != 0 || designPaddingTop != 0 || designPaddingRight != 0 || designPaddingBottom != 0) {

            // This runs only when some design padding is non-zero; if all four are 0, whatever
            // padding the view already has, for instance from its style, is kept.
            setPadding((designPaddingLeft * pow).toInt(), (designPaddingTop * pow).toInt(),
                    (designPaddingRight * pow).toInt(), (designPaddingBottom * pow).toInt())
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
