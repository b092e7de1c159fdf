// Stand-in for androidx.room runtime (not served here): a schema migration; no database here has one.
package androidx.room.migration;

public abstract class Migration {
}
