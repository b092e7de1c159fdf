/*
 * Shows a centered toast whose view is inflated from R.layout.toast_style, with a short or long
 * duration. Both public entry points delegate to one private builder, which posts all view work
 * through RunnableHandler.runOnUiThread.
 */
package com.prinoren.core.widget

import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.prinoren.core.R
import com.prinoren.core.common.util.RunnableHandler

object MgToast {
    @JvmStatic
    fun showShortTimeToast(context: Context, tips: CharSequence) {
        showToast(context, tips, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLongTimeToast(context: Context, tips: CharSequence) {
        showToast(context, tips, Toast.LENGTH_LONG)
    }

    private fun showToast(context: Context, tips: CharSequence, duration: Int) {
        RunnableHandler.runOnUiThread {
            val toast = Toast(context)
            val textView =
                LayoutInflater.from(context).inflate(R.layout.toast_style, null, false) as TextView
            toast.view = textView
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.duration = duration
            // Only a String is parsed as HTML, so markup in plain text is rendered styled. Other
            // CharSequences, such as spanned text, are shown unchanged.
            textView.text = if (tips is String) Html.fromHtml(tips) else tips
            toast.show()
        }
    }
}
