/*
 * A text field that scales its layout values by a factor `pow` from `countPow()`. The values
 * scaled are the XML width, height, padding, margins, text size, line spacing, drawable padding
 * and icon sizes. `init` reads the raw values once from the `AttributeSet` into the `design*`
 * fields, and `onMeasure` reapplies them on each measure pass. Compound icons are resized to one
 * shared bounds rect and may be tinted with the text colour in night mode. When `inputType` equals
 * 129, a tap on the right icon or a focus change switches between masked and plain text through
 * `togglePwdType`, which also shows that icon only while the field has focus.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.graphics.drawable.DrawableCompat

import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.ui.R

import java.lang.reflect.Field

class PixelationEditText : AppCompatEditText {

    /**
     * The `design*` fields hold raw pixel values read from XML before scaling. Zero means the
     * attribute was absent, or resolved to zero or a negative layout constant.
     */
    private var designWidth: Int = 0
    private var designHeight: Int = 0
    private var designPadding: Int = 0
    private var designPaddingLeft: Int = 0
    private var designPaddingTop: Int = 0
    private var designPaddingRight: Int = 0
    private var designPaddingBottom: Int = 0
    private var designMargin: Int = 0
    private var designMarginLeft: Int = 0
    private var designMarginTop: Int = 0
    private var designMarginRight: Int = 0
    private var designMarginBottom: Int = 0
    private var designDrawablepadding: Int = 0
    private var designIconWidth: Int = 0
    private var designIconHeight: Int = 0
    /**
     * The single rect that every compound icon, and every state of a state-list icon, is given as
     * its bounds.
     */
    private lateinit var iconBounds: Rect
    /**
     * Holds the four compound drawables in left, top, right, bottom order, after resizing and
     * tinting. Index 2 is the right icon that the password toggle shows or hides.
     */
    private lateinit var drawables: Array<Drawable?>
    private var isPwd: Boolean = false
    /**
     * Replaced for each state-list icon processed, so after setup it holds only the last one
     * built.
     */
    private var stateListDrawable: StateListDrawable? = null
    /**
     * Holds the caller's listener; the listener installed in `setUpOnFocusChangeListener` forwards
     * every focus change to it.
     */
    var focusChangeListener: OnFocusChangeListener? = null
    private var pow: Float = 0f

    /**
     * This constructor does not call `init`, so no design values are read, nothing is scaled and
     * no listeners are set up.
     */
    constructor(context: Context) : super(context)

    @JvmOverloads
    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int=android.R.attr.editTextStyle): super(context, set, defStyleAttr){
        init(context, set)
    }

    /**
     * This override does not pass the listener to super, so the internal listener from
     * `setUpFocusChangeListener` stays installed and delegates to the stored one.
     */
    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        focusChangeListener = l
    }

    companion object {
        private var cursorDrawableResField: Field? = null
    }

    private fun init(context: Context, set: AttributeSet?) {
        // Password handling is enabled only when `inputType` is exactly 129; any other combination
        // of flags leaves `isPwd` false.
        isPwd = 129 == inputType
        paint.isAntiAlias = true
        includeFontPadding = false
        setPadding(0, 0, 0, 0)
        offsetTopAndBottom(0)
        // Adds `IME_FLAG_NO_EXTRACT_UI` so the keyboard does not open its full-screen extract
        // editor; existing IME options are kept.
        imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        pow = countPow()
        // 布局默认设计时使用LineSpacingExtra等于1.65textSize作为设计值并预览
        val lineSpacingExtraAttr: TypedArray =
            context.obtainStyledAttributes(set, intArrayOf(android.R.attr.lineSpacingExtra))
        val lineSpacingExtra =
            lineSpacingExtraAttr.getLayoutDimension(0, 0)
        lineSpacingExtraAttr.recycle()
        // The line spacing uses `textSize` before `setPixelationTextSize` scales it. With
        // `textSize` 20 and `pow` 1.5 and no explicit value, the extra is 1.65×20×1.5 = 49.5. With
        // an explicit extra of 10, it is (20+10)×1.5 = 45.
        if (0 == lineSpacingExtra) {
            // 没有显式设置LineSpacingExtra
            setLineSpacing(1.65f * textSize * pow, 0f)
        } else {
            // 已显式设置LineSpacingExtra
            setLineSpacing((textSize + lineSpacingExtra) * pow, 0f)
        }
        // This scales the current text size once. Passing an already-scaled size to
        // `setPixelationTextSize` later would scale it again.
        setPixelationTextSize(this.textSize)
        val layoutAttr = context.obtainStyledAttributes(
            set, intArrayOf(
                android.R.attr.layout_width, android.R.attr.layout_height
            )
        )
        // `getLayoutDimension` returns negative constants for `match_parent` and `wrap_content`,
        // and the `> 0` checks in `onMeasure` skip those.
        designWidth = layoutAttr.getLayoutDimension(0, 0)
        designHeight = layoutAttr.getLayoutDimension(1, 0)
        layoutAttr.recycle()
        val paddingAttr: TypedArray =
            context.obtainStyledAttributes(set, intArrayOf(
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
        // The general padding is the default for every side, and a side-specific attribute
        // overrides it. For example, padding 8 with `paddingLeft` 12 gives left 12 and top, right
        // and bottom 8.
        designPadding = paddingAttr.getDimensionPixelSize(0, 0)
        designPaddingLeft = designPadding
        designPaddingTop = designPadding
        designPaddingRight = designPadding
        designPaddingBottom = designPadding
        if (paddingAttr.hasValue(1)) {
            designPaddingLeft = paddingAttr.getDimensionPixelSize(1, 0)
        }
        if (paddingAttr.hasValue(2)) {
            designPaddingTop = paddingAttr.getDimensionPixelSize(2, 0)
        }
        if (paddingAttr.hasValue(3)) {
            designPaddingRight = paddingAttr.getDimensionPixelSize(3, 0)
        }
        if (paddingAttr.hasValue(4)) {
            designPaddingBottom = paddingAttr.getDimensionPixelSize(4, 0)
        }
        // Margins follow the same fallback from `layout_margin` to the per-side values.
        designMargin = paddingAttr.getDimensionPixelSize(5, 0)
        designMarginLeft = designMargin
        designMarginTop = designMargin
        designMarginRight = designMargin
        designMarginBottom = designMargin
        if (paddingAttr.hasValue(6)) {
            designMarginLeft = paddingAttr.getDimensionPixelSize(6, 0)
        }
        if (paddingAttr.hasValue(7)) {
            designMarginTop = paddingAttr.getDimensionPixelSize(7, 0)
        }
        if (paddingAttr.hasValue(8)) {
            designMarginRight = paddingAttr.getDimensionPixelSize(8, 0)
        }
        if (paddingAttr.hasValue(9)) {
            designMarginBottom = paddingAttr.getDimensionPixelSize(9, 0)
        }
        paddingAttr.recycle()
        // `setUpCompoundDrawables` needs `pow`, which is set above, and it reads `isPwd` to decide
        // whether the right icon starts hidden.
        setUpOnDone()
        setUpCursor()
        setUpCompoundDrawables(context, set)
        setUpOnFocusChangeListener()
    }

    /**
     * 设置复合式的图标
     */
    private fun setUpCompoundDrawables(context: Context, set: AttributeSet?) {
        drawables = compoundDrawables
        val layoutAttr: TypedArray =
            context.obtainStyledAttributes(set, intArrayOf(android.R.attr.drawablePadding))
        designDrawablepadding = layoutAttr.getDimensionPixelSize(0, 0)
        layoutAttr.recycle()
        if (designDrawablepadding > 0) {
            // Only a positive XML `drawablePadding` is scaled; otherwise the padding the
            // superclass read is kept.
            compoundDrawablePadding = (designDrawablepadding * pow).toInt()
        }
        val iconSizeAttr: TypedArray =
            context.obtainStyledAttributes(
                set, intArrayOf(
                    R.attr.icon_width,
                    R.attr.icon_height
                )
            )
        // Icon sizes are read as plain integers, not dimensions, and are then scaled by `pow`.
        designIconWidth = iconSizeAttr.getInt(0, 0)
        designIconHeight = iconSizeAttr.getInt(1, 0)
        iconSizeAttr.recycle()
        var calcuWidth = if (designIconWidth > 0) {
            (designIconWidth * pow).toInt()
        } else {
            0
        }
        var calcuHeight = if (designIconHeight > 0) {
            (designIconHeight * pow).toInt()
        } else {
            0
        }
        // A missing side copies the other, so icons stay square. For example, `icon_width` 24 with
        // `pow` 2 and no height gives 48×48. If both are missing, the bounds are 0×0.
        if (0 == calcuWidth) {
            calcuWidth = calcuHeight
        } else if (0 == calcuHeight) {
            calcuHeight = calcuWidth
        }
        val disableNightModeAttr: TypedArray =
            context.obtainStyledAttributes(
                set, intArrayOf(
                    R.attr.icon_disableNightMode
                )
            )
        val disableNightMode = disableNightModeAttr.getBoolean(0, false)
        disableNightModeAttr.recycle()
        iconBounds = Rect(0, 0, calcuWidth, calcuHeight)
        // Each of the four slots is processed on its own; null slots stay null.
        for (i in 0..3) {
            val drawableItem = drawables[i]
            if (null != drawableItem) {
                if (drawableItem is StateListDrawable) {
                    // 所有状态的图标都做设计
                    val count = drawableItem.stateCount
                    // A new state list is built so each state's drawable can be resized and tinted
                    // individually while keeping its original state set.
                    stateListDrawable = StateListDrawable()
                    for (j in 0 until count) {
                        var item =
                            drawableItem.getDrawable(j)
                        if (null != item) {
                            // In night mode, unless `icon_disableNightMode` is true, the icon is
                            // wrapped and tinted with the default text colour.
                            if (!disableNightMode && isNightMode()) {
                                item = DrawableCompat.wrap(item)
                                DrawableCompat.setTint(item, textColors.defaultColor)
                            }
                            item.bounds = iconBounds
                            stateListDrawable?.addState(drawableItem.getStateSet(j), item)
                        }
                    }
                    drawables[i] = stateListDrawable
                } else {
                    var item: Drawable = drawableItem
                    if (!disableNightMode && isNightMode()) {
                        item = DrawableCompat.wrap(drawableItem)
                        DrawableCompat.setTint(item, textColors.defaultColor)
                    }
                    item.bounds = iconBounds
                    drawables[i] = item
                }
            }
        }
        // A password field's right-hand drawable is left off at start. togglePwdType shows it only
        // while the field is focused and hides it otherwise.
        setCompoundDrawables(drawables[0], drawables[1], if (isPwd) null else drawables[2], drawables[3])
    }

    private fun setUpCursor() {
        // The code treats -1 as "no drawable named `et_cursor`", and in that case the default
        // cursor is kept.
        val drawableId: Int = ResourceUtil.findDrawableIdByName("et_cursor")
        if (-1 != drawableId) {
            // From Android Q, `setTextCursorDrawable` sets the cursor through public API. Older
            // versions write TextView's private `mCursorDrawableRes` field by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setTextCursorDrawable(drawableId)
            } else {
                try {
                    // The reflected `Field` is cached in the companion object and reused by all
                    // instances.
                    if (cursorDrawableResField == null) {
                        cursorDrawableResField = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                    }
                    cursorDrawableResField!!.isAccessible = true
                    cursorDrawableResField!![this] = drawableId
                } catch (e: Exception) {
                    // Any reflection failure is only printed, and the field keeps its default
                    // cursor.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 设置键盘确定后的事件
     */
    private fun setUpOnDone() {
        // On the Done action, the listener hides the keyboard, drops focus and consumes the event.
        // Any other action returns false, which leaves the default handling.
        setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = v.context.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                // 去掉焦点
                v.clearFocus()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun setUpOnFocusChangeListener() {
        super.setOnFocusChangeListener { v, hasFocus ->
            focusChangeListener?.onFocusChange(v, hasFocus)
            // Any focus change in a password field forces masked mode. Because `togglePwdType`
            // checks `isFocused`, the right icon appears on gaining focus and disappears on losing
            // it.
            if (isPwd) {
                togglePwdType(true)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var finalWidthMeasureSpec = widthMeasureSpec
        var finalHeightMeasureSpec = heightMeasureSpec
        // An override applies only when the parent passes `EXACTLY` and the XML gave a positive
        // size. For example, `designWidth` 100 with `pow` 1.5 becomes an exact width of 150; wrap
        // or at-most specs pass through unchanged.
        if (designWidth > 0) {
            val widthMode = MeasureSpec.getMode(finalWidthMeasureSpec)
            if (widthMode == MeasureSpec.EXACTLY) {
                finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (designWidth * pow).toInt(),
                    MeasureSpec.EXACTLY
                )
            }
        }
        if (designHeight > 0) {
            val heightMode = MeasureSpec.getMode(finalHeightMeasureSpec)
            if (heightMode == MeasureSpec.EXACTLY) {
                finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (designHeight * pow).toInt(),
                    MeasureSpec.EXACTLY
                )
            }
        }
        // Margins are rewritten on every measure, and only if the parent's params support margins;
        // assigning `layoutParams` back applies the change.
        if (designMarginLeft != 0 || designMarginTop != 0 || designMarginRight != 0 || designMarginBottom != 0) {
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val mlp: ViewGroup.MarginLayoutParams =
                    layoutParams as ViewGroup.MarginLayoutParams
                mlp.setMargins(
                    (designMarginLeft * pow).toInt(),
                    (designMarginTop * pow).toInt(),
                    (designMarginRight * pow).toInt(),
                    (designMarginBottom * pow).toInt()
                )
                layoutParams = mlp
            }
        }
        // Padding is scaled from the design values on every measure, replacing whatever padding is
        // current.
        if (designPaddingLeft != 0 || designPaddingTop != 0 || designPaddingRight != 0 || designPaddingBottom != 0) {
            setPadding(
                (designPaddingLeft * pow).toInt(),
                (designPaddingTop * pow).toInt(),
                (designPaddingRight * pow).toInt(),
                (designPaddingBottom * pow).toInt()
            )
        }
        super.onMeasure(finalWidthMeasureSpec, finalHeightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (MotionEvent.ACTION_UP == event.action && isPwd) {
            // 点击落在右侧图标区域内时切换明文/密文
            if (null != drawables[2] && (event.x > width - totalPaddingRight && event.x < width - paddingRight)) {
                togglePwdType(false)
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * This does nothing unless `isPwd`. With `forcePwdType`, it always masks the text; otherwise
     * it swaps masked and plain text.
     */
    fun togglePwdType(forcePwdType: Boolean) {
        if (!isPwd) {
            return
        }
        // The caret position is saved before the transformation method changes, and restored below
        // while the field is focused.
        val cursor = selectionStart
        val tm = transformationMethod
        if (forcePwdType || tm !is PasswordTransformationMethod) {
            transformationMethod = PasswordTransformationMethod.getInstance()
            if (isFocused) {
                // For a state-list right icon, child 1 is used in masked mode and child 0 in plain
                // mode. A right icon that is not a state list is shown as it is in both modes.
                val editDrawable =
                    (drawables[2] as? StateListDrawable)?.getDrawable(1) ?: drawables[2]
                setCompoundDrawables(drawables[0], drawables[1], editDrawable, drawables[3])
            } else {
                setCompoundDrawables(drawables[0], drawables[1], null, drawables[3])
            }
        } else {
            transformationMethod = HideReturnsTransformationMethod.getInstance()
            if (isFocused) {
                val editDrawable =
                    (drawables[2] as? StateListDrawable)?.getDrawable(0) ?: drawables[2]
                setCompoundDrawables(drawables[0], drawables[1], editDrawable, drawables[3])
            } else {
                setCompoundDrawables(drawables[0], drawables[1], null, drawables[3])
            }
        }
        if (isFocused) {
            setSelection(cursor)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * The given size is treated as unscaled pixels and multiplied by `pow`.
     */
    fun setPixelationTextSize(size: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size * pow)
    }

}
