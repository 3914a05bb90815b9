/*
 * Runs service-client work chosen by kind; only kind 0 acts, any other kind does nothing.
 */
package measurement;

/**
 * Work on the service client. Kind 0: the service disconnected, so the client drops its binder.
 */
public final class ServiceRunnable implements Runnable {
    private final MeasurementServiceClient client;
    private final int kind;

    public ServiceRunnable(MeasurementServiceClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // The binder is cleared before the logger check, so it is dropped even if
            // ensureInitialized throws.
            client.binder = null;
            MeasurementApp.ensureInitialized(client.app.logger);
            client.app.logger.debugLogger.log("Disconnected from the measurement service");
        }
    }
}
