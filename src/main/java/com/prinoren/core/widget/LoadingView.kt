/*
 * Shows a full-screen, transparent, centred loading box made of a progress bar and an optional
 * message. The constructor inflates the layout at once, so setContentText can be called right
 * after construction. onDestroy releases the progress bar when the view is retired.
 */
package com.prinoren.core.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.prinoren.core.R
import com.prinoren.core.common.util.ResourceUtil

/**
 * Fills its parent and centres the inflated box horizontally and vertically.
 */
internal class LoadingView(context: Context) : LinearLayout(context) {

    private lateinit var contentLl: LinearLayout
    private var progressBar: ProgressBar? = null
    private lateinit var message_tv: TextView

    init {
        createView()
    }

    private fun createView() {
        setBackgroundColor(Color.TRANSPARENT)
        orientation = LinearLayout.HORIZONTAL
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        gravity = Gravity.CENTER
        // attachToRoot is true, so inflate returns this view; the layout's root, the centred box,
        // is its only child.
        contentLl = (LayoutInflater.from(context).inflate(R.layout.loading, this, true) as LinearLayout).getChildAt(0) as LinearLayout
        progressBar = findViewById(R.id.progress)
        message_tv = findViewById(R.id.message)
    }

    /**
     * Null or empty tips use the circular background and hide the message. Any other text uses the
     * rectangular background and shows the text; for example "Saving" gives the rectangle. Both
     * drawables are looked up by name through ResourceUtil.
     */
    fun setContentText(tips: CharSequence?) {
        if (TextUtils.isEmpty(tips)) {
            contentLl.setBackgroundDrawable(ResourceUtil.findDrawableByName("widget_bg_circular"))
            message_tv.visibility = View.GONE
        } else {
            contentLl.setBackgroundDrawable(ResourceUtil.findDrawableByName("widget_bg_rectangle"))
            message_tv.visibility = View.VISIBLE
            message_tv.text = tips
        }
    }

    /**
     * Dropping the reference makes a second call a no-op. Exceptions are printed, not thrown.
     */
    fun onDestroy() {
        try {
            progressBar?.let {
                it.clearAnimation()
                progressBar = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
