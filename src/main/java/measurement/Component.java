/*
 * Records whether a component was initialized and, for upload-client components, bumps the
 * client's created and initialized counters.
 */
package measurement;

/**
 * Base of the measurement app's and the upload client's components. A component made for a
 * MeasurementClient is counted by the client when created and when initialized.
 */
public abstract class Component {
    public final MeasurementApp app;
    /** The upload client this component belongs to, null for the app's own components. */
    final MeasurementClient client;
    private boolean initialized;

    protected Component(MeasurementApp app) {
        this.app = app;
        this.client = null;
    }

    protected Component(MeasurementClient client) {
        this.app = client.app;
        this.client = client;
        // Counted at construction, whether or not initialize is later called.
        client.expectedComponents++;
    }

    public void initialize() {
        initialized = true;
        if (client != null) {
            // Calling initialize twice counts the component twice.
            client.initializedComponents++;
        }
    }

    public void checkStarted() {
        if (!initialized) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    /**
     * Throws unless called on the EventExecutor's thread.
     */
    public void checkReady() {
        // EventExecutor overrides checkReady with its own thread test, so delegating here does not
        // recurse.
        app.eventExecutor.checkReady();
    }
}
