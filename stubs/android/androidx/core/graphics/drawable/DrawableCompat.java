// Stand-in for androidx.core's DrawableCompat (not served here): the members the SDK calls, on the platform API.
package androidx.core.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {
    /** Since API 23 every drawable takes a tint itself, so it is returned unwrapped. */
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
