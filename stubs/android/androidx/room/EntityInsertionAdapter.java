// Stand-in for androidx.room runtime (not served here): inserts entities with the generated statement.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityInsertionAdapter<T> {
    private final RoomDatabase database;

    public EntityInsertionAdapter(RoomDatabase database) {
        this.database = database;
    }

    public abstract String createQuery();

    public abstract void bind(SupportSQLiteStatement statement, T entity);

    public final void insert(T[] entities) {
        // Compiles and closes a new statement per call; androidx reuses one shared statement.
        SupportSQLiteStatement stmt = database.getOpenHelper().getWritableDatabase().compileStatement(createQuery());
        try {
            for (T entity : entities) {
                bind(stmt, entity);
                stmt.executeInsert();
            }
        } finally {
            stmt.close();
        }
    }
}
