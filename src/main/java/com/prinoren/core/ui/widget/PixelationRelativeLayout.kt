/*
 * Scales a RelativeLayout's size, minimum size, padding and margins by a screen factor from
 * countPow. The attribute constructors run init, which stores that factor and the values read from
 * the XML attributes in the design fields. onMeasure then multiplies those stored values by the
 * factor on every pass and hands the rewritten specs to RelativeLayout. The one-argument
 * constructor skips init, so the factor and every design field stay 0 and measuring passes through
 * unchanged. The fields are public vars, so a value changed after construction is used by the next
 * measure.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

open class PixelationRelativeLayout : RelativeLayout {
    var designWidth = 0
    var designHeight = 0
    var designPaddingLeft = 0
    var designPaddingTop = 0
    var designPaddingRight = 0
    var designPaddingBottom = 0
    var designPadding = 0
    var designMarginLeft = 0
    var designMarginTop = 0
    var designMarginRight = 0
    var designMarginBottom = 0
    var designMargin = 0
    /**
     * Scale factor from countPow: 1.0 on a screen whose shorter side is 1080 px, and 0.0 until
     * init runs.
     */
    var pow = 0.0f

    constructor(context: Context) : super(context)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Computed first because the minimum sizes below are already scaled inside init.
        pow = countPow()
        var ta = context.obtainStyledAttributes(attrs, intArrayOf(
            android.R.attr.layout_width,
            android.R.attr.layout_height
        ))
        // getLayoutDimension returns match_parent and wrap_content as their negative constants and
        // a missing size as 0, so only an explicit size is positive and later forced in onMeasure.
        designWidth = ta.getLayoutDimension(0, 0)
        designHeight = ta.getLayoutDimension(1, 0)
        ta.recycle()
        ta = context.obtainStyledAttributes(attrs, intArrayOf(
            android.R.attr.minWidth,
            android.R.attr.minHeight
        ))
        val minWidth = ta.getLayoutDimension(0, 0)
        // A zero or missing minimum leaves the view's own minimum untouched; e.g. a minWidth
        // resolving to 300 px with pow 0.5 sets 150.
        if (minWidth > 0) {
            minimumWidth = (minWidth * pow).toInt()
        }
        val minHeight = ta.getLayoutDimension(1, 0)
        if (minHeight > 0) {
            minimumHeight = (minHeight * pow).toInt()
        }
        ta.recycle()
        ta = context.obtainStyledAttributes(attrs, intArrayOf(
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
        ))
        // The shorthand padding becomes the default for all four sides, and each side attribute
        // that is present overrides only its own side; e.g. padding 20 with paddingTop 8 gives 20,
        // 8, 20, 20.
        designPadding = ta.getDimensionPixelSize(0, 0)
        designPaddingLeft = designPadding
        designPaddingTop = designPaddingLeft
        designPaddingRight = designPaddingTop
        designPaddingBottom = designPaddingRight
        if (ta.hasValue(1)) designPaddingLeft = ta.getDimensionPixelSize(1, 0)
        if (ta.hasValue(2)) designPaddingTop = ta.getDimensionPixelSize(2, 0)
        if (ta.hasValue(3)) designPaddingRight = ta.getDimensionPixelSize(3, 0)
        if (ta.hasValue(4)) designPaddingBottom = ta.getDimensionPixelSize(4, 0)
        // Margins follow the same rule: layout_margin fills all four sides first, then any
        // per-side margin that is present replaces its side.
        designMargin = ta.getDimensionPixelSize(5, 0)
        designMarginLeft = designMargin
        designMarginTop = designMarginLeft
        designMarginRight = designMarginTop
        designMarginBottom = designMarginRight
        if (ta.hasValue(6)) designMarginLeft = ta.getDimensionPixelSize(6, 0)
        if (ta.hasValue(7)) designMarginTop = ta.getDimensionPixelSize(7, 0)
        if (ta.hasValue(8)) designMarginRight = ta.getDimensionPixelSize(8, 0)
        if (ta.hasValue(9)) designMarginBottom = ta.getDimensionPixelSize(9, 0)
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpecNew = widthMeasureSpec
        var heightMeasureSpecNew = heightMeasureSpec
        // Only an exact parent size is replaced, and only when the XML gave a positive width; e.g.
        // designWidth 540 with pow 0.6667 forces 360 px after toInt truncation.
        if (designWidth > 0) {
            val modeWidth = MeasureSpec.getMode(widthMeasureSpecNew)
            if (modeWidth == MeasureSpec.EXACTLY) {
                widthMeasureSpecNew = MeasureSpec.makeMeasureSpec(
                    (designWidth * pow).toInt(),
                    MeasureSpec.EXACTLY
                )
            }
        }
        if (designHeight > 0) {
            val modeHeight = MeasureSpec.getMode(heightMeasureSpecNew)
            if (modeHeight == MeasureSpec.EXACTLY) {
                heightMeasureSpecNew = MeasureSpec.makeMeasureSpec(
                    (designHeight * pow).toInt(),
                    MeasureSpec.EXACTLY
                )
            }
        }
        // Margins are recomputed from the stored design values rather than the current params, so
        // repeated passes do not compound; reassigning layoutParams passes the changed object back
        // through setLayoutParams.
        if ((designMarginLeft != 0 || designMarginTop != 0 || designMarginRight != 0 || designMarginBottom != 0) && layoutParams is MarginLayoutParams) {
            val layoutParams = this.layoutParams as MarginLayoutParams
            layoutParams.setMargins(
                (designMarginLeft * pow).toInt(),
                (designMarginTop * pow).toInt(),
                (designMarginRight * pow).toInt(),
                (designMarginBottom * pow).toInt()
            )
            this.layoutParams = layoutParams
        }
        // Padding is set before super.onMeasure so RelativeLayout measures its children inside the
        // scaled padding; when all four sides are 0, padding set elsewhere is kept.
        if (designPaddingLeft != 0 || designPaddingTop != 0 || designPaddingRight != 0 || designPaddingBottom != 0) {
            this.setPadding(
                (designPaddingLeft * pow).toInt(),
                (designPaddingTop * pow).toInt(),
                (designPaddingRight * pow).toInt(),
                (designPaddingBottom * pow).toInt()
            )
        }
        super.onMeasure(widthMeasureSpecNew, heightMeasureSpecNew)
    }

    /**
     * Adds nothing of its own; child placement is left entirely to RelativeLayout.
     */
    override fun onLayout(isChanged: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(isChanged, left, top, right, bottom)
    }
}
