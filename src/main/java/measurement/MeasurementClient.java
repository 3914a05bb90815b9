/*
 * Holds the upload client's components, set from outside after construction, and shares the app's
 * executor, settings, logger and clock through getters; uploads run only after the initialized
 * flag is set.
 */
package measurement;

import java.time.Clock;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The upload client. Kind 7 creates and initializes its components and starts it.
 */
public final class MeasurementClient {
    public final MeasurementApp app;
    public final MeasurementContext context;
    public AppMeasurementInit appInit;
    public EventStore eventStore;
    public UploadController uploadController;
    public Uploader uploader;
    public EventBatcher batcher;
    public FetchController fetchController;
    public UploadLauncher uploadLauncher;
    /**
     * Incremented by Component's client constructor and initialize, so comparing the two shows
     * whether every created component has been initialized.
     */
    public int expectedComponents;
    public int initializedComponents;
    public final AtomicBoolean initialized = new AtomicBoolean();

    public MeasurementClient(MeasurementApp app) {
        this.app = app;
        this.context = new MeasurementContext(app.context);
    }

    public EventExecutor getChecks() {
        return app.eventExecutor;
    }

    public AppConfig getAppConfig() {
        return app.appConfig;
    }

    public AppLogger getLogger() {
        return app.logger;
    }

    public Clock getClock() {
        return app.clock;
    }

    public static void checkMeasurementState(Component component) {
        MeasurementApp.ensureInitialized(component);
    }

    /**
     * Once the client is initialized, uploads the pending raw events.
     */
    public void startUploads() {
        // uploader must be set before initialized becomes true, since it is dereferenced without a
        // null check.
        if (initialized.get()) {
            uploader.uploadPendingEvents();
        }
    }
}
