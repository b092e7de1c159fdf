/*
 * Opens external links in the device browser and falls back to an in-app WebDialog. It can also
 * resolve a link's host ahead of time.
 */
package com.prinoren.browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.ui.widget.webview.WebDialog
import java.net.InetAddress
import kotlin.concurrent.thread

/**
 * 打开外部网页：优先用设备的浏览器，没有浏览器时在应用内的网页框里打开
 */
object SDKBrowser {

    /**
     * @return 网页是否打开
     */
    @JvmStatic
    fun openUrl(activity: Activity, url: String): Boolean {
        if (url.isBlank()) return false
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            MgLog.e("没有可用的浏览器: $url")
            WebDialog(activity, url).show()
            true
        }
    }

    /**
     * 网页可能要打开时预先解析它的域名
     */
    @JvmStatic
    fun mayLaunchUrl(url: String) {
        val host = Uri.parse(url).host ?: return
        // The lookup runs on a new thread, and its result and any failure are discarded. A URL
        // without a host does nothing.
        thread { runCatching { InetAddress.getAllByName(host) } }
    }
}
