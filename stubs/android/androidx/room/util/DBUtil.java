// Stand-in for androidx.room runtime (not served here).
package androidx.room.util;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {
    public static Cursor query(RoomDatabase db, SupportSQLiteQuery query, boolean maybeCopy, CancellationSignal signal) {
        // maybeCopy and signal are ignored here, unlike in Room.
        return db.query(query);
    }

    /** Drops the triggers Room keeps FTS tables in sync with; a migration recreates them. */
    public static void dropFtsSyncTriggers(SupportSQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'")) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        for (String name : names) {
            if (name.startsWith("room_fts_content_sync_")) db.execSQL("DROP TRIGGER IF EXISTS " + name);
        }
    }
}
