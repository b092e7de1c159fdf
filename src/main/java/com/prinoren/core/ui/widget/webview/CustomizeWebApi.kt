/*
 * Exposes three calls to page JavaScript: closing the window, logging out and reading app info as
 * JSON. The two closing calls notify the host through IWebviewJsBridge, then destroy the WebView
 * and clear both references.
 */
package com.prinoren.core.ui.widget.webview

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.RunnableHandler

class CustomizeWebApi(private val activity: Activity, private var webView: WebView?, private var iWebviewJsBridge: IWebviewJsBridge?) {

    interface IWebviewJsBridge {

        fun close()

        fun logout()
    }

    @JavascriptInterface
    fun closeWindow() {
        // The work runs through RunnableHandler.runOnUiThread; nulling each reference after use
        // makes a repeated call from the page a no-op.
        RunnableHandler.runOnUiThread {
            iWebviewJsBridge?.let {
                it.close()
                iWebviewJsBridge = null
            }
            webView?.let {
                it.destroy()
                webView = null
            }
        }
    }

    @JavascriptInterface
    fun logout() {
        RunnableHandler.runOnUiThread {
            iWebviewJsBridge?.let {
                it.logout()
                iWebviewJsBridge = null
            }
            webView?.let {
                it.destroy()
                webView = null
            }
        }
    }

    @JavascriptInterface
    fun getBasicInfo(): String {
        // Returned to the page synchronously as a JSON string.
        val basicInfo = Gson().toJson(BasicInfo.getInstance())
        MgLog.d(basicInfo)
        return basicInfo
    }
}
