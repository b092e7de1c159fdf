/*
 * Passes a web page's file request to the system picker. onShowFileChooser starts the picker, and
 * the hosting activity must pass its results to onResult, which answers the page once.
 */
package com.prinoren.core.ui.widget.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.prinoren.core.common.util.MgUtils

/**
 * 网页选择文件：打开系统的文件选择界面，结果交回网页
 */
class UploadHandler(private val activity: Activity) {
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var requestCode = 0

    fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ) {
        // 上一次还没有结果时先答复空，网页的选择框才不会一直等待
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        // A new code for each request lets onResult ignore results meant for other requests.
        requestCode = MgUtils.getActivityRequestCodeByIncrement()
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            // If no picker app exists, the page is answered at once as cancelled.
            onResult(requestCode, Activity.RESULT_CANCELED, null)
        }
    }

    fun onResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != this.requestCode) {
            return
        }
        // parseResult gives null on cancel, which tells the page that no file was chosen. The
        // callback is then cleared, so it is answered only once.
        filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
        filePathCallback = null
    }
}
