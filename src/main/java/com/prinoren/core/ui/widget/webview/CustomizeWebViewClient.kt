/*
 * Keeps web links inside the WebView and hands links with other schemes to other apps.
 */
package com.prinoren.core.ui.widget.webview

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 网页链接留在 WebView 里打开；mailto:、market: 等其它协议交给能处理它的应用
 */
class CustomizeWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        if (url.scheme == "http" || url.scheme == "https") {
            return false
        }
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, url))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // true is returned even when no app could open the link, so the WebView never tries to
        // load such a URL itself.
        return true
    }
}
