/*
 * Drives the page's progress bar, sends file-chooser requests and their activity results to an
 * UploadHandler, and replaces JavaScript alert, confirm and prompt with native dialogs. Progress
 * updates below 100 show the bar and cancel any pending hide animation. Reaching 100 starts an
 * animation that pushes the bar past full and then hides it. The host must pass activity results
 * to onActivityResult so the chooser callback held by the UploadHandler can complete.
 */
package com.prinoren.core.ui.widget.webview

import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.prinoren.core.common.util.DebugUtils
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.widget.MgToast

class CustomizeWebChromeClient(var activity: Activity, var progressBar: ProgressBar) :
    WebChromeClient() {
    /**
     * Shared between onProgressChanged and the animator's update listener, which clears it after
     * the final frame.
     */
    @Volatile
    private var hideProgressBarAnimator: ValueAnimator? = null
    var progress = 0
    var handler: UploadHandler
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        MgLog.d("progress:$progress newProgress:$newProgress")
        progress = newProgress
        if (newProgress == 100) {
            // Animates from the bar's current value to 110 over 360 ms. For example, at 80 the bar
            // runs from 80 to 110, and on the 110 frame it is hidden if no newer progress has
            // arrived.
            hideProgressBarAnimator = ValueAnimator.ofInt(progressBar.progress, 110)
            hideProgressBarAnimator?.duration = 360L
            hideProgressBarAnimator?.addUpdateListener(
                ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
                    val value = animation.animatedValue as Int
                    progressBar.progress = value
                    if (value == 110 && progress == 100) {
                        hideProgressBarAnimator = null
                        progressBar.visibility = View.GONE
                    }
                })
            hideProgressBarAnimator?.start()
        } else {
            // A new load began before the hide finished, so the animation is stopped before it can
            // hide the bar, and the bar then shows the real value.
            if (hideProgressBarAnimator != null) {
                try {
                    hideProgressBarAnimator?.cancel()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                hideProgressBarAnimator = null
            }
            progressBar.visibility = View.VISIBLE
            progressBar.isIndeterminate = false
            progressBar.progress = progress
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        MgLog.d("onShowFileChooser")
        handler.onShowFileChooser(filePathCallback, fileChooserParams)
        // Returning true leaves the callback with the handler, which must answer it once the
        // chooser result arrives.
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        handler.onResult(requestCode, resultCode, intent)
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // With logging enabled, an alert becomes the blocking confirm dialog. Otherwise the
        // message, parsed as HTML, is shown as a short toast and the alert is confirmed at once.
        return if (DebugUtils.getInstance().isEnableLog()) {
            onJsConfirm(view, url, message, result)
        } else {
            if (!TextUtils.isEmpty(message)) {
                MgToast.showShortTimeToast(view.context, Html.fromHtml(message))
            }
            result.confirm()
            true
        }
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        MgLog.d("onJsConfirm")
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
            .setPositiveButton(
                android.R.string.ok
            ) { dialog: DialogInterface?, which: Int -> result.confirm() }
            .setNegativeButton(
                android.R.string.cancel
            ) { dialog: DialogInterface?, which: Int -> result.cancel() }
        val dialog = builder.create()
        // The dialog is not cancelable, so the result is always settled by OK or Cancel and the
        // page's script is not left waiting.
        dialog.setCancelable(false)
        dialog.show()
        return true
    }

    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        val text = EditText(view.context)
        text.setSingleLine()
        text.setText(defaultValue)
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
            .setPositiveButton(
                android.R.string.ok
            ) { dialog: DialogInterface?, which: Int -> result.confirm(text.text.toString()) }
            .setNegativeButton(
                android.R.string.cancel
            ) { dialog: DialogInterface?, which: Int -> result.cancel() }
        val dialog = builder.create()
        // The field starts with the page's default value, and OK returns its current text.
        dialog.setView(text)
        dialog.setCancelable(false)
        dialog.show()
        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        MgLog.d(
            "Console: " + consoleMessage.message() + " "
                    + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber()
        )
        // Returning true suppresses WebView's own console logging after the message and its
        // source:line have been logged here.
        return true
    }

    init {
        handler = UploadHandler(activity)
    }
}
