/*
 * Immutable package name and version pair; fetchConfigRecord builds it and ReportTask copies both
 * into the message bundle.
 */
package measurement;

/**
 * What the app reports of itself to the measurement service.
 */
public final class ConfigRecord {
    public final String packageName;
    public final long version;

    public ConfigRecord(String packageName, long version) {
        this.packageName = packageName;
        this.version = version;
    }
}
