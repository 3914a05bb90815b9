/*
 * Keeps the MeasurementClient passed in, in a final field, and has no behaviour of its own.
 */
package measurement;

/**
 * Created first by the upload client's startup; not a component, so it is not counted.
 */
public final class AppMeasurementInit {
    public final MeasurementClient client;

    public AppMeasurementInit(MeasurementClient client) {
        this.client = client;
    }
}
