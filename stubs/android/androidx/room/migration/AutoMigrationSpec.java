// Stand-in for androidx.room runtime (not served here): an auto-migration spec; no database here has one.
package androidx.room.migration;

public interface AutoMigrationSpec {
}
