/*
 * A check box that draws no button or background of its own and scales its fixed size, padding and
 * margins from XML by the factor from countPow(). init, reached from every constructor, replaces
 * the button and background with a transparent drawable and reads the raw design values; text size
 * and minimum sizes are not scaled here. onMeasure applies the scaled width, height, margins and
 * padding. It then stretches each compound drawable to fill the measured size inside the scaled
 * padding.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckBox

class PixelationCheckBox : AppCompatCheckBox {
    /**
     * These hold raw pixel values read in init, before scaling. Width and height stay 0 when
     * absent and hold negative codes for match_parent or wrap_content, which onMeasure treats as
     * not fixed.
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
    private var pow = 0f

    /**
     * Passing null attributes still runs init, so the button and background are cleared even
     * without XML.
     */
    constructor(context: Context) : this(context, null) {

    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.checkboxStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // One transparent drawable replaces both the check mark and the background, so only the
        // text and compound drawables remain visible.
        val transparent = ColorDrawable(Color.TRANSPARENT)
        buttonDrawable = transparent
        background = transparent
        pow = countPow()

        var typedArray = context.obtainStyledAttributes(attrs, intArrayOf(
                android.R.attr.layout_width,
                android.R.attr.layout_height))
        designWidth = typedArray.getLayoutDimension(0, 0)
        designHeight = typedArray.getLayoutDimension(1, 0)
        typedArray.recycle()


        // attrs 定义好下面几个属性，算单位 dp 转 px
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
        // The padding attribute sets all four sides, then each side attribute that is present
        // overrides its own side. Margins below follow the same rule.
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
                // Only an exact spec is replaced. With designWidth 120 and pow 2 the width becomes
                // exactly 240 px, while AT_MOST and UNSPECIFIED keep the parent's spec.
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
            // Margins are scaled from the stored design values on each pass, so repeated measures
            // give the same result instead of compounding.
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val margin = layoutParams as ViewGroup.MarginLayoutParams
                margin.setMargins((designMarginLeft * pow).toInt(), (designMarginTop * pow).toInt(),
                        (designMarginRight * pow).toInt(), (designMarginBottom * pow).toInt())
                layoutParams= margin
            }
        }

        // padding
        if (designPaddingLeft != 0 || designPaddingTop != 0 || designPaddingRight != 0 || designPaddingBottom != 0) {

            // This runs only when some design padding is non-zero. When all four are 0, the
            // existing padding is kept, and the drawable bounds below then span the full spec
            // size.
            setPadding((designPaddingLeft * pow).toInt(), (designPaddingTop * pow).toInt(),
                    (designPaddingRight * pow).toInt(), (designPaddingBottom * pow).toInt())
        }

        // drawable
        compoundDrawablePadding = 0
        // With the gap between drawable and text zeroed just above, getCompoundDrawables returns
        // left, top, right and bottom in that order. Null slots are skipped by the safe call, and
        // the spec size is used whatever its mode.
        val compoundDrawables = compoundDrawables
        for (drawable in compoundDrawables) {
            // Each drawable fills the spec size minus the scaled padding of both sides. For
            // example, a 100 px spec with 10 px left and right padding gives a width of 80.
            drawable?.setBounds(0, 0, MeasureSpec.getSize(widthMeasureSpec) - (designPaddingLeft * pow).toInt() - (designPaddingRight * pow).toInt(), MeasureSpec.getSize(heightMeasureSpec) - (designPaddingTop * pow).toInt() - (designPaddingBottom * pow).toInt())
        }
        // Setting the same drawables again makes the TextView pick up their new bounds before the
        // superclass measures.
        setCompoundDrawables(compoundDrawables[0] ,compoundDrawables[1] ,compoundDrawables[2] ,compoundDrawables[3])

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
