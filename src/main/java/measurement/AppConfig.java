/*
 * Reads measurement settings and flag overrides from the private preferences file "measurement",
 * falling back to a flag's current value when its key holds nothing.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's measurement settings, stored in the preferences file "measurement". A stored value
 * overrides a flag, under the flag's name, or under "package:name" for one package.
 */
public final class AppConfig {
    public final SharedPreferences settings;
    /** The package configured for sgTM uploads, null when none is stored. */
    public final String packageName;
    public MeasurementContext context;

    public AppConfig(Context context) {
        this.settings = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        this.packageName = settings.getString("package_name", null);
    }

    public boolean isEnabled() {
        return settings.getBoolean("enabled", false);
    }

    /**
     * E.g. package "p" with SGTM_ENABLED looks up "p:sgtm_upload_enabled", a null package looks up
     * "sgtm_upload_enabled", and with nothing stored the default false comes back.
     */
    public boolean isFlagEnabled(String packageName, FlagConfig flag) {
        return (Boolean) flag.get(settings.getAll().get(key(packageName, flag)));
    }

    public long getLongFlag(String packageName, FlagConfig flag) {
        // The stored value must be a Long, since an Integer override would fail the cast.
        return (Long) flag.get(settings.getAll().get(key(packageName, flag)));
    }

    private static String key(String packageName, FlagConfig flag) {
        return packageName == null ? flag.name : packageName + ":" + flag.name;
    }
}
