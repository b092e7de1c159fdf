// Stand-in for androidx.room runtime (not served here): deletes or updates an entity with the generated statement.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityDeletionOrUpdateAdapter<T> {
    private final RoomDatabase database;

    public EntityDeletionOrUpdateAdapter(RoomDatabase database) {
        this.database = database;
    }

    public abstract String createQuery();

    public abstract void bind(SupportSQLiteStatement statement, T entity);

    public final int handle(T entity) {
        SupportSQLiteStatement stmt = database.getOpenHelper().getWritableDatabase().compileStatement(createQuery());
        try {
            bind(stmt, entity);
            return stmt.executeUpdateDelete();
        } finally {
            stmt.close();
        }
    }
}
