/*
 * Turns touches on a TextView's text into link clicks. Each down, move or up event is mapped to a
 * character offset. The first ClickableSpan covering that offset has its range selected on down,
 * its selection cleared on move, and onClick called on up. getInstance lazily creates one shared
 * object for use as a TextView's movement method.
 */
package com.prinoren.core.ui.widget

import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class MgLinkMovementMethod : LinkMovementMethod() {
    companion object {
        private var sInstance: LinkMovementMethod? = null
        /**
         * Creates the instance on the first call and returns that same object afterwards, so every
         * caller shares it. The declared type is nullable, but the field is set before it is
         * returned.
         */
        fun getInstance(): MovementMethod? {
            if (sInstance == null) {
                sInstance = MgLinkMovementMethod()
            }
            return sInstance
        }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE) {
            // Touch coordinates are relative to the view, so removing the total padding and adding
            // the scroll offset turns them into layout coordinates. For example, x = 50 with 10 px
            // left padding and scrollX 0 gives 40.
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            // These are the spans whose range contains the offset; only the first one is acted on
            // below.
            val links: Array<ClickableSpan> = buffer.getSpans(off, off, ClickableSpan::class.java)

            if (links.isNotEmpty()) {
                when (action) {
                    MotionEvent.ACTION_UP -> {
                        links[0].onClick(widget)
                        // After the click, the span's highlight is cleared and the selection removed,
                        // so no highlight is left behind.
                        buffer.setSpan(BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        Selection.removeSelection(buffer)
                    }
                    MotionEvent.ACTION_DOWN -> {
                        buffer.setSpan(BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Selecting the link's text on down makes it show as highlighted while it
                        // is pressed.
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                    }
                    MotionEvent.ACTION_MOVE -> {
                        buffer.setSpan(BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        Selection.removeSelection(buffer)
                    }
                }
                // An event is consumed only when a link lies under the touch. Other touches, and
                // cancel events, return false without reaching LinkMovementMethod's own handling.
                return true
            }
        }
        return false
    }
}
