// Stand-in for androidx.room runtime (not served here).
package androidx.room.util;

import android.database.Cursor;

public class CursorUtil {
    public static int getColumnIndexOrThrow(Cursor c, String name) {
        // Only the plain name is looked up here; Room's version also tries the backtick-quoted
        // name.
        return c.getColumnIndexOrThrow(name);
    }
}
