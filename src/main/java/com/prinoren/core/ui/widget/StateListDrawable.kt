/*
 * Reads the drawable for one state index of a platform StateListDrawable, using the public
 * getStateDrawable on Android Q and newer and a reflective call below Q.
 */
package com.prinoren.core.ui.widget

import android.graphics.drawable.Drawable
import android.os.Build

class StateListDrawable {
    companion object {
        /**
         * Lazy, so the method lookup runs only on first use by the pre-Q branch.
         */
        val getStateDrawableMethod by lazy {
            android.graphics.drawable.StateListDrawable::class.java.getDeclaredMethod("getStateDrawable",
                Int::class.java
            )
        }
    }
}

fun android.graphics.drawable.StateListDrawable.getDrawable(index: Int): Drawable? {
    var drawable: Drawable? = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        drawable = getStateDrawable(index)
    } else {
        drawable = StateListDrawable.getStateDrawableMethod.invoke(this, index) as Drawable
    }
    return drawable;
}
