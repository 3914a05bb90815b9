/*
 * Opens the private SharedPreferences file "app_set_id_storage"; the static getter needs only a
 * Context, so callers can read it without an AppSetIdStore instance.
 */
package app.dispatch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app set ID and its last-used time (kind 0 expires them).
 */
public final class AppSetIdStore {
    public final Context context;

    public AppSetIdStore(Context context) {
        this.context = context;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE);
    }
}
