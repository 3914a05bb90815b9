/*
 * Pairs a flag name with a mutable value; AppConfig passes the stored preference to get, e.g.
 * get(null) on UPLOAD_LATENCY yields 500L, get(800L) yields 800L.
 */
package measurement;

/**
 * A flag: its name and its current value, which starts at its default.
 */
public final class FlagConfig {
    public final String name;
    public Object value;

    public FlagConfig(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the override when it is not null, else the current value.
     */
    public Object get(Object override) {
        return override != null ? override : value;
    }
}
