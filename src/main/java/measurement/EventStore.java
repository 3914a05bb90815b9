/*
 * Owns the SQLite file "measurement.db" in the client's context, creating the raw_events and
 * trigger_uris tables on first open, and caches the trigger URI row count.
 */
package measurement;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The measurement database: raw events waiting for upload, and trigger URIs.
 */
public final class EventStore extends Component {
    private final SQLiteOpenHelper helper;
    private long triggerUriCount;

    public EventStore(MeasurementClient client) {
        super(client);
        // Version 1 with an empty onUpgrade; opening is lazy, so the file and tables appear on the
        // first getDatabase call.
        this.helper = new SQLiteOpenHelper(client.context, "measurement.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE raw_events (name TEXT, elapsed_time INTEGER)");
                database.execSQL("CREATE TABLE trigger_uris (uri TEXT, timestamp_millis INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Reloads the cached count of trigger URIs.
     */
    public void refreshCache() {
        triggerUriCount = DatabaseUtils.queryNumEntries(getDatabase(), "trigger_uris");
    }

    public boolean hasTriggerUris() {
        // Reads the cache only, so it stays false until refreshCache runs; e.g. three stored rows
        // give count 3 and true.
        return triggerUriCount > 0;
    }
}
