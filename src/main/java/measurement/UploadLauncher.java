/*
 * Holds the MeasurementClient it belongs to in a final field.
 */
package measurement;

/**
 * Kind 3 starts its owner's uploads.
 */
public final class UploadLauncher {
    public final MeasurementClient owner;

    public UploadLauncher(MeasurementClient owner) {
        this.owner = owner;
    }
}
