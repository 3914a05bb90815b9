/*
 * Builds and initializes the app-level measurement components, then creates the upload client; the
 * static ensure methods reject a missing or uninitialized component.
 */
package measurement;

import android.content.Context;

import java.time.Clock;

/**
 * The measurement part of the app. It creates and initializes its components; the upload client
 * is created here and started by kind 7.
 */
public final class MeasurementApp {
    public final Context context;
    public final AppLogger logger;
    public final EventExecutor eventExecutor;
    public final SessionFlags sessionFlags;
    public final AppConfig appConfig;
    public final BackgroundTracker backgroundTracker;
    public final SettingsStore settingsStore;
    public final UploadScheduler uploadScheduler;
    /** The app's clock. */
    public final Clock clock = Clock.systemUTC();
    public final MeasurementClient uploadClient;
    private final MeasurementServiceClient service;

    public MeasurementApp(Context context) {
        this.context = context;
        // AppConfig is not a Component, so it is never initialized or checked; components read its
        // settings later through app.appConfig.
        this.appConfig = new AppConfig(context);
        this.logger = new AppLogger(this);
        this.eventExecutor = new EventExecutor(this);
        this.sessionFlags = new SessionFlags(this);
        this.backgroundTracker = new BackgroundTracker(this);
        this.settingsStore = new SettingsStore(this);
        this.uploadScheduler = new UploadScheduler(this);
        this.service = new MeasurementServiceClient(this);
        // Only components initialized in this loop pass ensureInitialized; the executor's worker
        // thread starts here, before any task can be posted.
        for (Component component : new Component[]{logger, eventExecutor, sessionFlags, backgroundTracker,
                settingsStore, uploadScheduler, service}) {
            component.initialize();
        }
        // Created after the loop; its counters start at zero and count only components built with
        // the client constructor.
        this.uploadClient = new MeasurementClient(this);
    }

    public MeasurementServiceClient getService() {
        return service;
    }

    public static void ensureInitialized(Component component) {
        check(component);
    }

    public static void ensureReady(Component component) {
        check(component);
    }

    public static void ensureSetup(Component component) {
        check(component);
    }

    public static void ensureConfigured(Component component) {
        check(component);
    }

    /**
     * Shared by all four ensure methods, so they behave the same: null gives "Component not
     * created", an uninitialized one "Component not initialized", both IllegalStateException.
     */
    private static void check(Component component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
        component.checkStarted();
    }
}
