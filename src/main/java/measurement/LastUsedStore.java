/*
 * Reads and writes one long under a fixed key in the given SharedPreferences.
 */
package measurement;

import android.content.SharedPreferences;

/**
 * A time stored under one key; 0 when never set.
 */
public final class LastUsedStore {
    private final SharedPreferences preferences;
    private final String key;

    public LastUsedStore(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public long getValue() {
        return preferences.getLong(key, 0);
    }

    public void setValue(long value) {
        // apply updates memory at once and disk later, so getValue sees the value immediately.
        preferences.edit().putLong(key, value).apply();
    }
}
