/*
 * Immutable holder of one MeasurementApp reference, set at construction.
 */
package measurement;

/**
 * Kind 8: the app whose upload is scheduled.
 */
public final class AppHolder {
    public final MeasurementApp app;

    public AppHolder(MeasurementApp app) {
        this.app = app;
    }
}
