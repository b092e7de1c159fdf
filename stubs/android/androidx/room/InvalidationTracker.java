// Stand-in for androidx.room runtime (not served here): the tables a database has. Nothing here observes
// them, so it only keeps their names.
package androidx.room;

import java.util.Map;
import java.util.Set;

public class InvalidationTracker {
    final String[] tableNames;

    public InvalidationTracker(RoomDatabase database, Map<String, String> shadowTablesMap,
                               Map<String, Set<String>> viewTables, String... tableNames) {
        this.tableNames = tableNames;
    }
}
