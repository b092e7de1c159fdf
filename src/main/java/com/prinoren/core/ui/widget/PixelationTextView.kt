/*
 * TextView scaled through PixelationDesign that can show HTML, with its links turned into click
 * callbacks.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/**
 * 按 pow 缩放字号、尺寸、内外边距的 TextView；文字可以是 HTML，其中的链接点击时交给
 * onHtmlClickListener (flag 为链接的 href，text 为链接文字)
 */
class PixelationTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {
    /**
     * Created before the init block below, so the text size is scaled before any HTML is set.
     */
    private val design = PixelationDesign(this, attrs)

    interface OnHtmlClickListener {
        fun onHtmlClick(flag: String, text: String)
    }

    /**
     * Renamed so this setter does not clash with setOnHtmlClickListener on the JVM. Both set the
     * same field.
     */
    @set:JvmName("onHtmlClickListener")
    var onHtmlClickListener: OnHtmlClickListener? = null

    init {
        // 布局文件里写的 HTML 文字(如协议链接)同样解析
        if (text.contains("<")) {
            setHtml(text.toString())
        }
    }

    fun setOnHtmlClickListener(listener: OnHtmlClickListener?) {
        onHtmlClickListener = listener
    }

    fun setHtml(html: String) {
        val builder = SpannableStringBuilder(Html.fromHtml(html))
        for (span in builder.getSpans(0, builder.length, URLSpan::class.java)) {
            val start = builder.getSpanStart(span)
            val end = builder.getSpanEnd(span)
            val linkText = builder.substring(start, end)
            // Each URLSpan is replaced on the same range, so links no longer open on their own.
            // For example, <a href="terms">Terms</a> calls onHtmlClick("terms", "Terms").
            builder.removeSpan(span)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The listener is read at click time, so it may be set after setHtml. With no
                    // listener set, the click does nothing.
                    onHtmlClickListener?.onHtmlClick(span.url, linkText)
                }
            }, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = builder
        // A movement method is needed for clickable spans to receive touches.
        movementMethod = MgLinkMovementMethod.getInstance()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        design.measure(this, widthMeasureSpec, heightMeasureSpec) { w, h -> super.onMeasure(w, h) }
    }
}
