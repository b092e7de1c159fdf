/*
 * Detects the soft keyboard by watching the window's visible display frame, then shrinks or moves
 * the WebView (and an optional movable layout) so the focused input stays visible, and restores
 * them once the keyboard hides. After init() runs, every global layout pass and every touch on the
 * WebView schedules a delayed possiblyResizeChildOfContent(). That method compares the visible
 * height with the root view height: a gap larger than a quarter counts as the keyboard being
 * shown, and anything else goes to onKeyBoardHidden(). The fields usableHeightPrevious,
 * webViewHeight and keyBoardShowing carry state between these delayed checks.
 */
package com.prinoren.core.ui.widget.webview

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView

import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ScreenUtil

class KeyBoardListener(window: Window?, moveAbleView: ViewGroup?, webView: WebView) {
    private val window: Window?
    private val moveAbleView: ViewGroup?
    private val webView: WebView
    private val context: Context
    private var webViewLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Visible frame height from the last check; the resize logic only runs when this value
     * changes, so repeated layout passes at the same height do nothing.
     */
    private var usableHeightPrevious = 0
    /**
     * Original layout-param height captured in init(), which onKeyBoardHidden() restores.
     */
    var webViewLayoutHeight = 0
    private var keyBoardShowing = false
    /**
     * Measured WebView height used as the reference while the keyboard is up; 0 means not yet
     * captured, and it is reset to 0 on hide.
     */
    var webViewHeight = 0

    init {
        this.window = window
        this.moveAbleView = moveAbleView
        this.webView = webView
        this.context = webView.context
    }

    fun init() {
        val layoutParams = webView.layoutParams
        webViewLayoutParams = layoutParams
        webViewLayoutHeight = layoutParams?.height ?: 0
        webView.viewTreeObserver.addOnGlobalLayoutListener {
            // Every layout pass posts its own delayed check, so several checks can be queued at
            // once; the early return on an unchanged height keeps the extra ones harmless.
            Handler().postDelayed({
                possiblyResizeChildOfContent()
            }, 100)
        }
        webView.setOnTouchListener { v: View?, event: MotionEvent? ->
            Handler().postDelayed({ possiblyResizeChildOfContent() }, 200)
            // Returning false leaves the touch unconsumed, so the WebView still handles it
            // normally.
            false
        }
    }

    /**
     * 当KeyBoard弹出或隐藏时，调整webView的高度，从而使得键盘弹出时不遮挡input输入框
     */
    private fun possiblyResizeChildOfContent() {
        // The first check after creation or after a hide records the current height as the
        // full-size reference.
        if (webViewHeight == 0) {
            webViewHeight = webView.height
            window?.let { ScreenUtil.getInstance(webView.context).hideNavigationBar(it) }
        }
        val usableHeightNow = computeUsableHeight()
        MgLog.d("usableHeightNow:$usableHeightNow")
        MgLog.d("usableHeightPrevious:$usableHeightPrevious")
        if (usableHeightNow != usableHeightPrevious) {
            usableHeightPrevious = usableHeightNow
            // The root view height stands for the height without a keyboard, e.g. root 2000 and
            // visible 1200 give a difference of 800, which is above 500, so the keyboard counts as
            // shown.
            val usableHeightSansKeyboard = webView.rootView.height
            // 通过看键盘占用屏幕的大小和正常可用屏幕大小的比例来判断键盘是否显示，超过1/4为显示
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            if (heightDifference > usableHeightSansKeyboard / 4) {
                if (moveAbleView != null) {
                    // Puts the movable layout's bottom at the visible bottom, e.g. visible 1200
                    // and layout height 150 give y = 1050.
                    moveAbleView.y = (usableHeightNow - moveAbleView.height).toFloat()
                    // KeyBoard弹出时，改变WebView的大小，从而在H5中出现滚动条
                    if (usableHeightNow < webViewHeight) {
                        // E.g. a reference height of 1800 and visible 1200 give y = 600 and a new
                        // height of 1200.
                        webView.y = (webViewHeight - usableHeightNow).toFloat()
                        webViewLayoutParams!!.height = usableHeightNow
                    } else {
                        webView.translationY = 0f
                        webViewLayoutParams!!.height = webViewHeight
                    }
                } else {
                    // Height becomes the smaller of the reference height and the visible height.
                    webViewLayoutParams!!.height =
                        if (usableHeightNow > webViewHeight) webViewHeight else usableHeightNow
                }
                keyBoardShowing = true
                invalidate()
            } else {
                // keyboard probably just became hidden
                onKeyBoardHidden()
            }
        }
    }

    /**
     * 当KeyBoard隐藏时，重置WebView和可移动布局至初始状态
     */
    private fun onKeyBoardHidden() {
        // Only acts after a shown state was recorded, so a hide without an earlier show changes
        // nothing.
        if (!keyBoardShowing) {
            return
        }
        keyBoardShowing = false
        if (moveAbleView != null) {
            moveAbleView.translationY = 0f
            webView.translationY = 0f
        }
        // Restores the layout-param height from init(), not the measured reference height.
        webViewLayoutParams!!.height = webViewLayoutHeight
        window?.let { ScreenUtil.getInstance(webView.context).hideNavigationBar(it) }
        webViewHeight = 0
        invalidate()
    }

    /**
     * 请求WebView以及可移动布局进行重绘
     */
    private fun invalidate() {
        // Changing layoutParams.height alone does not re-lay out the view, so a layout is
        // requested here for the WebView, its parent and the movable layout.
        webView.requestLayout()
        webView.invalidate()
        if (webView.parent != null) {
            webView.parent!!.requestLayout()
        }
        if (moveAbleView != null) {
            moveAbleView.requestLayout()
            moveAbleView.invalidate()
            if (moveAbleView.parent != null) {
                moveAbleView.parent!!.requestLayout()
            }
        }
    }

    /**
     * 计算keyBoard显示后剩余的内容显示高度（除去keyBoard的高度）
     */
    private fun computeUsableHeight(): Int {
        val r = Rect()
        webView.rootView.getWindowVisibleDisplayFrame(r)
        // The difference between top and bottom leaves out both the status bar area and the part
        // covered by the keyboard.
        return r.bottom - r.top
    }
}
