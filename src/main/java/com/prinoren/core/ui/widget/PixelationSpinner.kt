/*
 * Applies the same screen-factor scaling to an AppCompatSpinner. init reads the size, minimum
 * size, padding and margin attributes into the design fields, and onMeasure multiplies them by the
 * factor before AppCompatSpinner measures. Unlike the layout version, init also sets a light popup
 * background, and the attribute constructor defaults its style to the platform spinner style. The
 * one-argument constructor runs no init. In that case the factor and all design fields stay 0,
 * nothing is rescaled, and the popup background is left as the style sets it.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSpinner

open class PixelationSpinner : AppCompatSpinner {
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
     * Scale factor from countPow; it stays 0.0 when init has not run.
     */
    var pow = 0.0f

    constructor(context: Context) : super(context)

    /**
     * JvmOverloads also generates the two-argument constructor that XML inflation calls, and that
     * constructor passes spinnerStyle as the default style.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = android.R.attr.spinnerStyle) : super(context, attrs, defStyleAttr) {
        this.init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Must be computed before the minimum sizes below, which are scaled with it inside init.
        this.pow = this.countPow()
        var ta = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.layout_width, android.R.attr.layout_height))
        // match_parent and wrap_content come back as negative constants and a missing size as 0,
        // so only an explicit size is forced later in onMeasure.
        this.designWidth = ta.getLayoutDimension(0, 0)
        this.designHeight = ta.getLayoutDimension(1, 0)
        ta.recycle()
        ta = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.minWidth, android.R.attr.minHeight))
        val minWidth = ta.getLayoutDimension(0, 0)
        // Only a positive minimum is applied; e.g. a minHeight of 120 px with pow 1.5 sets 180.
        if (minWidth > 0) {
            this.minimumWidth = (minWidth * this.pow).toInt()
        }

        val minHeight = ta.getLayoutDimension(1, 0)
        if (minHeight > 0) {
            this.minimumHeight = (minHeight * this.pow).toInt()
        }

        ta.recycle()
        ta = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom, android.R.attr.layout_margin, android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop, android.R.attr.layout_marginRight, android.R.attr.layout_marginBottom))
        // The shorthand padding is the default for every side; a side attribute replaces only its
        // own side, and only when it is present, so an explicit paddingLeft of 0 still wins.
        this.designPadding = ta.getDimensionPixelSize(0, 0)
        this.designPaddingLeft = this.designPadding
        this.designPaddingTop = this.designPaddingLeft
        this.designPaddingRight = this.designPaddingTop
        this.designPaddingBottom = this.designPaddingRight
        if (ta.hasValue(1)) {
            this.designPaddingLeft = ta.getDimensionPixelSize(1, 0)
        }

        if (ta.hasValue(2)) {
            this.designPaddingTop = ta.getDimensionPixelSize(2, 0)
        }

        if (ta.hasValue(3)) {
            this.designPaddingRight = ta.getDimensionPixelSize(3, 0)
        }

        if (ta.hasValue(4)) {
            this.designPaddingBottom = ta.getDimensionPixelSize(4, 0)
        }

        // Margins use the same fallback: layout_margin first, then the per-side values that are
        // present.
        this.designMargin = ta.getDimensionPixelSize(5, 0)
        this.designMarginLeft = this.designMargin
        this.designMarginTop = this.designMarginLeft
        this.designMarginRight = this.designMarginTop
        this.designMarginBottom = this.designMarginRight
        if (ta.hasValue(6)) {
            this.designMarginLeft = ta.getDimensionPixelSize(6, 0)
        }

        if (ta.hasValue(7)) {
            this.designMarginTop = ta.getDimensionPixelSize(7, 0)
        }

        if (ta.hasValue(8)) {
            this.designMarginRight = ta.getDimensionPixelSize(8, 0)
        }

        if (ta.hasValue(9)) {
            this.designMarginBottom = ta.getDimensionPixelSize(9, 0)
        }

        ta.recycle()
        // 强制默认白色背景
        this.setPopupBackgroundResource(android.R.color.background_light)
    }

    /**
     * Each value is scaled from its stored design value, not from the current state, so repeated
     * measure passes give the same result.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpecNew = widthMeasureSpec
        var heightMeasureSpecNew = heightMeasureSpec
        if (this.designWidth > 0) {
            val modeWidth = MeasureSpec.getMode(widthMeasureSpecNew)
            // AT_MOST and UNSPECIFIED specs are passed on unchanged.
            if (modeWidth == MeasureSpec.EXACTLY) {
                // E.g. designWidth 300 with pow 1.2593 on a pad gives 377 px after toInt
                // truncation.
                widthMeasureSpecNew = MeasureSpec.makeMeasureSpec((this.designWidth * this.pow).toInt(), MeasureSpec.EXACTLY)
            }
        }

        if (this.designHeight > 0) {
            val modeHeight = MeasureSpec.getMode(heightMeasureSpecNew)
            if (modeHeight == MeasureSpec.EXACTLY) {
                heightMeasureSpecNew = MeasureSpec.makeMeasureSpec((this.designHeight * this.pow).toInt(), MeasureSpec.EXACTLY)
            }
        }

        // Margins change only when the params support them; negative design margins count as set
        // and are scaled as well.
        if ((this.designMarginLeft != 0 || this.designMarginTop != 0 || this.designMarginRight != 0 || this.designMarginBottom != 0) && layoutParams is MarginLayoutParams) {
            val layoutParams = this.layoutParams as MarginLayoutParams
            layoutParams.setMargins((this.designMarginLeft * this.pow).toInt(), (this.designMarginTop * this.pow).toInt(), (this.designMarginRight * this.pow).toInt(), (this.designMarginBottom * this.pow).toInt())
            this.layoutParams = layoutParams
        }

        // Padding is applied before super.onMeasure so the spinner's content is measured inside
        // the scaled padding.
        if (this.designPaddingLeft != 0 || this.designPaddingTop != 0 || this.designPaddingRight != 0 || this.designPaddingBottom != 0) {
            this.setPadding((this.designPaddingLeft * this.pow).toInt(), (this.designPaddingTop * this.pow).toInt(), (this.designPaddingRight * this.pow).toInt(), (this.designPaddingBottom * this.pow).toInt())
        }

        super.onMeasure(widthMeasureSpecNew, heightMeasureSpecNew)
    }

    /**
     * Pure delegation; layout is unchanged from AppCompatSpinner.
     */
    override fun onLayout(isChanged: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(isChanged, left, top, right, bottom)
    }
}
