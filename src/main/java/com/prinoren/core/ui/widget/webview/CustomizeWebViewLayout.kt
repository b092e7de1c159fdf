/*
 * Builds a layout around a configured WebView with a progress bar, a close button and a back
 * button. Inflation applies fixed WebSettings. setUpWebView then installs the keyboard listener,
 * the mgWebApi JavaScript interface and the view and chrome clients, and it must run before
 * loadUrl so the page sees the interface. Activity results reach the file chooser only through
 * onActivityResult, and only after setup.
 */
package com.prinoren.core.ui.widget.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.LinearLayoutCompat
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.NetworkUtils
import com.prinoren.core.ui.R

open class CustomizeWebViewLayout : LinearLayoutCompat {
    private val layoutRoot: ViewGroup
    /**
     * Child views are looked up on every access rather than stored, so each getter reads
     * layoutRoot and cannot be used before inflate has returned.
     */
    private val sdkWebView: WebView
        get() = layoutRoot.findViewById(R.id.sdk_webView)
    private val sdkWebViewContainer: FrameLayout
        get() = layoutRoot.findViewById(R.id.sdk_webView_container)
    private val sdkProgressBar: ProgressBar
        get() = layoutRoot.findViewById(R.id.sdk_progressBar)
    private val close: ImageView
        get() = layoutRoot.findViewById(R.id.close)

    private val back: ImageView
        get() = layoutRoot.findViewById(R.id.back)
    /**
     * Stays null until setUpWebView runs, so activity results that arrive earlier are dropped.
     */
    private var chromeClient: CustomizeWebChromeClient? = null

    constructor(context: Context) : super(context) {
        layoutRoot = inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutRoot = inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        layoutRoot = inflate(context)
    }

    fun setType() {
    }

    open fun addJavascriptInterface(webApi: CustomizeWebApi, webApiName: String) {
        sdkWebView.addJavascriptInterface(webApi, webApiName)
    }

    fun setUpWebView(
        activity: Activity,
        window: Window,
        iWebviewJsBridge: CustomizeWebApi.IWebviewJsBridge? = null,
        backAble: Boolean = false
    ) {
        KeyBoardListener(window, sdkWebViewContainer, sdkWebView).init()
        addJavascriptInterface(CustomizeWebApi(activity, sdkWebView, iWebviewJsBridge), interfaceName)
        //添加webViewClient
        sdkWebView.webViewClient = CustomizeWebViewClient()
        chromeClient = CustomizeWebChromeClient(activity, sdkProgressBar)

        //添加webChromeClient
        sdkWebView.webChromeClient = chromeClient

        // The close button calls the bridge directly. Unlike closeWindow from the page, it does
        // not destroy the WebView.
        if(iWebviewJsBridge != null) {
            close.visibility = View.VISIBLE
            close.setOnClickListener { _ -> iWebviewJsBridge.close() }
        } else {
            close.visibility = View.GONE
        }
        if(backAble) {
            back.visibility = View.VISIBLE
        } else {
            back.visibility = View.GONE
        }
        // The listener is set even when the button is hidden. It navigates only when history
        // exists, so the first page is never left.
        back.setOnClickListener { _ ->
            if (sdkWebView.canGoBack()) {
                sdkWebView.goBack()
            }
        }
    }

    fun loadUrl(url: String) {
        sdkWebView.loadUrl(url)
    }

    private fun inflate(context: Context): ViewGroup {
        val layoutRoot: ViewGroup =
            LayoutInflater.from(context).inflate(R.layout.customize_web_view_layout, this, true) as ViewGroup

        // Looked up locally because the sdkWebView getter depends on layoutRoot, which is not yet
        // assigned while the constructor runs inflate.
        val sdkWebView: WebView = layoutRoot.findViewById(R.id.sdk_webView)
        sdkWebView.setBackgroundColor(Color.TRANSPARENT)

        try {
            val webSettings = sdkWebView.settings
            //无网络时优先使用缓存加载
            if (NetworkUtils.isNetworkAvailable(ContextUtil.getApplicationContext())) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
            }
            webSettings.setJavaScriptEnabled(true)
            webSettings.domStorageEnabled = true
            //设置UA
            webSettings.userAgentString = webSettings.userAgentString + "MBNBrowser/2.0"
            // HTTP subresources are never loaded into HTTPS pages. Wide viewport, overview mode
            // and zoom are off, and text scale is fixed at 100 percent.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

            webSettings.useWideViewPort = false
            webSettings.loadWithOverviewMode = false

            webSettings.builtInZoomControls = false
            webSettings.setSupportZoom(false)
            webSettings.textZoom = 100
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return layoutRoot
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        chromeClient?.let {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        const val interfaceName = "mgWebApi"
    }
}
