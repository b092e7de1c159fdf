/*
 * Shows a web page as a dialog-like overlay added directly to the activity's decor view. The
 * constructor sets up the web view and its padding; show() attaches the view, loads the URL and
 * records the instance in a static weak reference. close() clears that reference, detaches the
 * view and calls onDismissListener. The companion lets other code check for or close the current
 * dialog without holding it. Padding centers the content within the screen size and keeps it clear
 * of a notch.
 */
package com.prinoren.core.ui.widget.webview

import android.app.Activity
import android.view.ViewGroup

import com.prinoren.core.common.util.ScreenUtil

import java.lang.ref.WeakReference

class WebDialog(activity: Activity, url: String) :
    CustomizeWebViewLayout(activity), CustomizeWebApi.IWebviewJsBridge {
    var activity: Activity
    var url: String
    var onDismissListener: (() -> Unit)? = null

    init {
        this.activity = activity
        this.url = url
        setUpWebView()
    }
    /**
     * Must only run while the view is attached, because the parent is cast to ViewGroup without a
     * null check.
     */
    override fun close() {
        webDialogWR?.clear()
        webDialogWR = null
        (parent as ViewGroup).removeView(this)
        onDismissListener?.invoke()
    }

    fun show() {
        val view = activity.window.decorView as ViewGroup
        view.addView(this)
        loadUrl(url)
        // The static field holds the dialog weakly, so it does not stop the dialog or its activity
        // from being collected.
        webDialogWR = WeakReference(this)
    }

    private fun setUpWebView() {
        setUpWebView(activity, activity.window!!, this)

        val notchHeight = ScreenUtil.getInstance(activity).notchHeight ?: 0
        // The notch counts only when cutout use is enabled.
        val notchValue = if (ScreenUtil.getInstance(activity).isUseCutout) notchHeight else 0
        // Before layout, width and height are both 0, so at construction this branch usually
        // applies: landscape pads both sides and portrait pads the top.
        if (width <= 0 && height <= 0) {
            if (notchValue > 0) {
                if (ScreenUtil.getInstance(activity).isLandscape(activity)) {
                    setPadding(notchValue, 0, notchValue, 0)
                } else {
                    setPadding(0, notchValue, 0, 0)
                }
            }
        } else {
            // Centers the content, e.g. a 1080x1920 screen and an 800x1200 view give left 140 and
            // top 360; negative values clamp to 0, and the notch sets the minimum padding.
            val paddingTop = (ScreenUtil.getInstance(activity).screenHeight - height) / 2
            val paddingLeft = (ScreenUtil.getInstance(activity).screenWidth - width) / 2
            val finalPaddingLeft = if (paddingLeft < 0) 0 else paddingLeft
            val finalPaddingTop = if (paddingTop < 0) 0 else paddingTop
            if (ScreenUtil.getInstance(activity).isLandscape(activity)) {
                setPadding(
                    if (finalPaddingLeft < notchValue) notchValue else finalPaddingLeft,
                    finalPaddingTop, if (finalPaddingLeft < notchValue) notchValue else finalPaddingLeft,
                    finalPaddingTop
                )
            } else {
                setPadding(
                    finalPaddingLeft,
                    if (finalPaddingTop < notchValue) notchValue else finalPaddingTop,
                    finalPaddingLeft,
                    if (finalPaddingTop < notchValue) notchValue else finalPaddingTop
                )
            }
        }
    }

    /**
     * Uses the requested size instead of the view's size and applies notchHeight whether or not
     * cutout use is on. If only one size is 0, that axis gets half the screen as padding, e.g.
     * height 0 on a 1920 screen gives top and bottom padding of 960.
     */
    fun resizeWebView(width: Int, height: Int) {
        val notchHeight: Int = ScreenUtil.getInstance(activity).notchHeight ?: 0
        if (width <= 0 && height <= 0) {
            return
        } else {
            val paddingTop: Int = (ScreenUtil.getInstance(activity).screenHeight - height) / 2
            val paddingLeft: Int = (ScreenUtil.getInstance(activity).screenWidth - width) / 2
            val finalPaddingLeft: Int = if (paddingLeft < 0) 0 else paddingLeft
            val finalPaddingTop: Int = if (paddingTop < 0) 0 else paddingTop
            if (ScreenUtil.getInstance(activity).isLandscape(activity)) {
                setPadding(
                    (if (finalPaddingLeft < notchHeight) notchHeight else finalPaddingLeft),
                    finalPaddingTop,
                    (if (finalPaddingLeft < notchHeight) notchHeight else finalPaddingLeft),
                    finalPaddingTop
                )
            } else {
                setPadding(
                    finalPaddingLeft,
                    (if (finalPaddingTop < notchHeight) notchHeight else finalPaddingTop),
                    finalPaddingLeft,
                    (if (finalPaddingTop < notchHeight) notchHeight else finalPaddingTop)
                )
            }
        }
    }

    /**
     * Intentionally does nothing for this dialog.
     */
    override fun logout() {
    }

    companion object {
        var webDialogWR: WeakReference<WebDialog>? = null
        /**
         * True only when the last shown dialog is still alive and attached to a parent.
         */
        fun isShowing(): Boolean {
            val webDialog = webDialogWR?.get()
            return webDialog?.parent != null
        }
        fun close() {
            if (isShowing()) {
                webDialogWR?.get()?.close()
            }
        }

    }
}
