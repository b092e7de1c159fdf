// Stand-in for androidx.room runtime (not served here): builds the generated <Database>_Impl by name.
package androidx.room;

import android.content.Context;

public class Room {
    /**
     * A null or empty name is not refused here; androidx throws IllegalArgumentException.
     */
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        return new RoomDatabase.Builder<>(context, klass, name);
    }
}
