/*
 * Shared FlagConfig instances with their defaults; AppConfig reads each by name, so a stored
 * "upload_latency" of 800 overrides the default 500.
 */
package measurement;

public final class ConfigKeys {
    public static final FlagConfig SGTM_ENABLED = new FlagConfig("sgtm_upload_enabled", false);
    public static final FlagConfig SGTM_MIN_LATENCY = new FlagConfig("sgtm_upload_min_latency", 5000L);
    /** 14 days; 0 turns trigger URI pruning off. */
    public static final FlagConfig TRIGGER_URI_MAX_AGE = new FlagConfig("trigger_uri_max_age", 1209600000L);
    public static final FlagConfig UPLOAD_LATENCY = new FlagConfig("upload_latency", 500L);

    private ConfigKeys() {
    }
}
