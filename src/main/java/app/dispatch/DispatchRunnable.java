/*
 * Runs one of many unrelated deferred jobs, chosen by an integer kind fixed at construction,
 * against a target object whose type depends on that kind. run() switches on kind, casts target to
 * the matching type and does that job: expiring a stored app set ID, resending a Compose pointer
 * event, clearing elapsed times in the raw events table, starting or scheduling uploads, binding
 * to or backgrounding a measurement service, building the upload components, completing a Worker,
 * force-releasing a wake lock, or posting a command message to the support widget. The widget jobs
 * share one gate before sending: the global disabled switch, an enabled WidgetConfig instance and
 * a live SupportWidget, with failures sent to SupportWidget.onError(). Any kind outside 0 to 28
 * treats the target as a PeriodicChecker and reposts this same instance to that checker's handler,
 * so it keeps looping until an exception ends it.
 */
package app.dispatch;

import callbacks.TaskCallback;
import callbacks.WidgetFlagHolder;

import measurement.AppConfig;
import measurement.AppLogger;
import measurement.SessionTracker;
import measurement.SessionController;
import measurement.FlagConfig;
import measurement.ConfigKeys;
import measurement.FetchController;
import measurement.DeferredRunnable;
import measurement.MeasurementClient;
import measurement.SettingsStore;
import measurement.BackgroundTracker;
import measurement.ConfigRecord;
import measurement.EventBatcher;
import measurement.AppHolder;
import measurement.UploadLauncher;
import measurement.LastUsedStore;
import measurement.PeriodicChecker;
import measurement.SessionFlags;
import measurement.AppMeasurementInit;
import measurement.MeasurementContext;
import measurement.EventStore;
import measurement.Timer;
import measurement.EventExecutor;
import measurement.ReportTask;
import measurement.MeasurementApp;
import measurement.ServiceRunnable;
import measurement.ServiceConnectionHolder;
import measurement.MeasurementServiceClient;
import measurement.UploadController;
import measurement.Uploader;
import measurement.ServiceHolder;

import messaging.WidgetBridge;

import widget.ChecklistHolder;
import widget.NewsArgs;
import widget.OutboundHolder;
import widget.QueryHolder;
import widget.SupportWidget;
import widget.WidgetCommands;
import widget.WidgetConfig;
import widget.WidgetFetchTask;
import widget.WidgetMessage;
import widget.WidgetEventBus;
import widget.WidgetOwner;
import widget.PendingFlag;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.view.MotionEvent;

import androidx.compose.ui.platform.AndroidComposeView;
import androidx.work.Worker;

import java.util.Objects;

import org.json.JSONObject;

import util.Checks;

import tasks.TaskHolder;

import wakelock.WakeLockWrapper;

/**
 * Holds no mutable state of its own: both fields are final and set once, so one instance can be
 * posted many times, as the default branch does when it reposts itself every three seconds.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Object the chosen job acts on; run() casts it to a type fixed per kind, for example an
     * EventStore for kind 2 or a WakeLockWrapper for kind 11, so a constructor call must pair a
     * kind with a target of the matching type or run() fails with ClassCastException.
     */
    public final Object target;
    /**
     * Selects the branch in run(): values 0 through 28 each pick a dedicated job, and every other
     * value, negatives included, falls into the periodic-check branch.
     */
    public final int kind;

    /**
     * General constructor that accepts any pairing without checking that the target suits the
     * kind; a null target is accepted here and only fails once run() dereferences it.
     */
    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 3, which calls startUploads() on the launcher's owner; the boolean only selects
     * this overload and is not stored anywhere.
     */
    public DispatchRunnable(UploadLauncher uploadLauncher, boolean ignored) {
        this.kind = 3;
        this.target = uploadLauncher;
    }

    /**
     * Fixes kind 4, which binds the holder's service client to the measurement service;
     * requireNonNull makes a null holder fail here at construction rather than later on whatever
     * thread runs the job.
     */
    public DispatchRunnable(ServiceConnectionHolder serviceConnectionHolder) {
        this.kind = 4;
        Objects.requireNonNull(serviceConnectionHolder);
        this.target = serviceConnectionHolder;
    }

    /**
     * Fixes kind 7, the full upload-component setup; the callback argument only selects this
     * overload and is dropped, while a null client is rejected at once.
     */
    public DispatchRunnable(MeasurementClient measurementClient, TaskCallback taskCallback) {
        this.kind = 7;
        Objects.requireNonNull(measurementClient);
        this.target = measurementClient;
    }

    /**
     * Sends "open-checklists" to the widget. It does nothing when WidgetCommands.disabled is set,
     * when the config is missing or disabled, or when no active instance exists. Errors as well as
     * exceptions end in SupportWidget.onError().
     */
    private final void openChecklists() {
        // The NewsArgs target supplies both the widget used for error routing and the
        // showBackButton flag sent in the payload.
        NewsArgs args = (NewsArgs) this.target;
        SupportWidget supportWidget = args.widget;
        try {
            // While WidgetCommands.disabled is true, no widget branch sends anything.
            if (!WidgetCommands.disabled) {
                WidgetConfig widgetConfig = WidgetConfig.instance;
                // The config instance and the active widget are both read from static fields, so
                // this gate reflects global state at the moment the job runs, not when it was
                // created.
                if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.activeInstance == null)) {
                    WidgetBridge bridge = SupportWidget.bridge;
                    try {
                        if (bridge != null) {
                            JSONObject payload = new JSONObject();
                            // The payload inverts the caller's flag: a showBackButton of true is
                            // sent as hideBackButton false, and false is sent as true.
                            payload.put("hideBackButton", !args.showBackButton);
                            WidgetEventBus.getInstance().post(new WidgetMessage("open-checklists", payload));
                            // The message goes onto the shared event bus first and sendEvent(1) on
                            // the bridge follows; every branch in this class that posts a
                            // WidgetMessage follows it with the same sendEvent(1) call.
                            SupportWidget.bridge.sendEvent(1);
                        }
                    } catch (Exception e) {
                        // getClass() does nothing with its result and acts only as a null check on
                        // the widget before the static onError() is called.
                        supportWidget.getClass();
                        SupportWidget.onError();
                    }
                }
            }
        } catch (Error | Exception e) {
            // The outer catch takes Error as well as Exception, so anything thrown while reading
            // the static gate state or building the message ends in onError() instead of escaping
            // run().
            supportWidget.getClass();
            SupportWidget.onError();
        }
    }

    /**
     * Posts "open-checklist" carrying the holder's id, with the back button always shown
     * (hideBackButton false), behind the same disabled, config and active-instance gate and the
     * same two-level error routing as openChecklists().
     */
    private final void openChecklist() {
        ChecklistHolder checklistHolder = (ChecklistHolder) this.target;
        SupportWidget supportWidget = checklistHolder.widget;
        try {
            if (!WidgetCommands.disabled) {
                WidgetConfig widgetConfig = WidgetConfig.instance;
                if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.activeInstance == null)) {
                    WidgetBridge bridge = SupportWidget.bridge;
                    try {
                        // A null bridge skips the whole send quietly; no message is posted and
                        // onError() is not called in that case.
                        if (bridge != null) {
                            JSONObject payload = new JSONObject();
                            payload.put("hideBackButton", false);
                            payload.put("id", checklistHolder.id);
                            WidgetEventBus.getInstance().post(new WidgetMessage("open-checklist", payload));
                            SupportWidget.bridge.sendEvent(1);
                        }
                    } catch (Exception e) {
                        supportWidget.getClass();
                        SupportWidget.onError();
                    }
                }
            }
        } catch (Error | Exception e) {
            supportWidget.getClass();
            SupportWidget.onError();
        }
    }

    /**
     * Posts "start-checklist" with the holder's outboundId and the inverted back-button flag,
     * behind the same gate, bridge null test and error routing as the other private widget
     * helpers.
     */
    private final void startChecklist() {
        OutboundHolder outboundHolder = (OutboundHolder) this.target;
        SupportWidget supportWidget = outboundHolder.widget;
        try {
            if (!WidgetCommands.disabled) {
                WidgetConfig widgetConfig = WidgetConfig.instance;
                if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.activeInstance == null)) {
                    WidgetBridge bridge = SupportWidget.bridge;
                    try {
                        if (bridge != null) {
                            JSONObject payload = new JSONObject();
                            payload.put("hideBackButton", !outboundHolder.showBackButton);
                            // The outbound id goes under the key outboundId here; startBot() reads
                            // the same holder field but sends it under botId.
                            payload.put("outboundId", outboundHolder.outboundId);
                            WidgetEventBus.getInstance().post(new WidgetMessage("start-checklist", payload));
                            SupportWidget.bridge.sendEvent(1);
                        }
                    } catch (Exception e) {
                        supportWidget.getClass();
                        SupportWidget.onError();
                    }
                }
            }
        } catch (Error | Exception e) {
            supportWidget.getClass();
            SupportWidget.onError();
        }
    }

    /**
     * Identical in flow to openChecklists(), reading a NewsArgs target for the widget and the
     * back-button flag; only the message name "open-news" differs.
     */
    private final void openNews() {
        NewsArgs newsArgs = (NewsArgs) this.target;
        SupportWidget supportWidget = newsArgs.widget;
        try {
            if (!WidgetCommands.disabled) {
                WidgetConfig widgetConfig = WidgetConfig.instance;
                if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.activeInstance == null)) {
                    WidgetBridge bridge = SupportWidget.bridge;
                    try {
                        if (bridge != null) {
                            JSONObject payload = new JSONObject();
                            payload.put("hideBackButton", !newsArgs.showBackButton);
                            WidgetEventBus.getInstance().post(new WidgetMessage("open-news", payload));
                            SupportWidget.bridge.sendEvent(1);
                        }
                    } catch (Exception e) {
                        supportWidget.getClass();
                        SupportWidget.onError();
                    }
                }
            }
        } catch (Error | Exception e) {
            supportWidget.getClass();
            SupportWidget.onError();
        }
    }

    /**
     * Posts "start-bot" behind the same gate and error handling as startChecklist(), taking its id
     * from the same OutboundHolder.
     */
    private final void startBot() {
        OutboundHolder outboundHolder = (OutboundHolder) this.target;
        SupportWidget supportWidget = outboundHolder.widget;
        try {
            if (!WidgetCommands.disabled) {
                WidgetConfig widgetConfig = WidgetConfig.instance;
                if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.activeInstance == null)) {
                    WidgetBridge bridge = SupportWidget.bridge;
                    try {
                        if (bridge != null) {
                            JSONObject payload = new JSONObject();
                            payload.put("hideBackButton", !outboundHolder.showBackButton);
                            // The bot id is the holder's outboundId field, the same value
                            // startChecklist() sends under outboundId.
                            payload.put("botId", outboundHolder.outboundId);
                            WidgetEventBus.getInstance().post(new WidgetMessage("start-bot", payload));
                            SupportWidget.bridge.sendEvent(1);
                        }
                    } catch (Exception e) {
                        supportWidget.getClass();
                        SupportWidget.onError();
                    }
                }
            }
        } catch (Error | Exception e) {
            supportWidget.getClass();
            SupportWidget.onError();
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The kind chosen at construction picks exactly one branch; there is no fallthrough
        // between cases.
        switch (this.kind) {
            case 0: {
                AppSetIdStore appSetIdStore = (AppSetIdStore) this.target;
                // A missing timestamp reads back as -1, which leaves expiryTime at -1 and skips
                // the clearing, so an ID that has no recorded last use is not expired by this job.
                long lastUsedTime = AppSetIdStore.getPreferences(appSetIdStore.context).getLong("app_set_id_last_used_time", -1);
                long expiryTime = -1;
                if (lastUsedTime != -1) {
                    // 390 days after the last use
                    expiryTime = lastUsedTime + 33696000000L;
                }
                // The ID is cleared only once the current time is strictly past the expiry; with a
                // last use at 1,000,000,000,000 ms the expiry is 1,033,696,000,000 ms, a check at
                // exactly that time keeps the ID and one a millisecond later clears it.
                if (expiryTime != -1 && System.currentTimeMillis() > expiryTime) {
                    Context context = appSetIdStore.context;
                    // commit() writes synchronously and returns false on failure; that failure is
                    // only logged, and the job still goes on to clear the timestamp.
                    if (!AppSetIdStore.getPreferences(context).edit().remove("app_set_id").commit()) {
                        Log.e("AppSet", "Failed to clear app set ID generated for App " + context.getPackageName());
                    }
                    // The timestamp is removed from the "app_set_id_storage" preferences file in a
                    // separate commit; a failure is only logged, and both outcomes return without
                    // further work.
                    if (!context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).edit().remove("app_set_id_last_used_time").commit()) {
                        Log.e("AppSet", "Failed to clear app set ID last used time for App " + context.getPackageName());
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                AndroidComposeView androidComposeView = (AndroidComposeView) this.target;
                // Drops any still-queued posts of this same instance from the view, so one pending
                // copy does not resend the event a second time after this run.
                androidComposeView.removeCallbacks(this);
                MotionEvent motionEvent = androidComposeView.previousMotionEvent;
                // With no stored previous event there is nothing to replay, and the branch
                // returns.
                if (motionEvent != null) {
                    boolean isMouse = motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE;
                    int actionMasked = motionEvent.getActionMasked();
                    // Replays only while the gesture is still live: for a mouse the last action
                    // must be neither HOVER_EXIT nor UP, for any other tool it only has to differ
                    // from UP.
                    if (isMouse ? actionMasked != MotionEvent.ACTION_HOVER_EXIT && actionMasked != MotionEvent.ACTION_UP : actionMasked != MotionEvent.ACTION_UP) {
                        // Hover moves and hover enters are replayed as HOVER_MOVE and every other
                        // live action as MOVE; for example a stored finger DOWN is resent as MOVE,
                        // and a mouse HOVER_ENTER as HOVER_MOVE.
                        int resentAction = (actionMasked == MotionEvent.ACTION_HOVER_MOVE || actionMasked == MotionEvent.ACTION_HOVER_ENTER) ? MotionEvent.ACTION_HOVER_MOVE : MotionEvent.ACTION_MOVE;
                        // The simulated event is built from the stored event, with the view's
                        // relayoutTime passed as its time.
                        androidComposeView.sendSimulatedEvent(motionEvent, resentAction, androidComposeView.relayoutTime, false);
                    }
                    return;
                }
                return;
            }
            case 2: {
                EventStore eventStore = (EventStore) this.target;
                try {
                    SQLiteDatabase database = eventStore.getDatabase();
                    ContentValues contentValues = new ContentValues();
                    // Setting elapsed_time to 0 with a null where clause and null arguments
                    // updates every row of raw_events, not just some of them.
                    contentValues.put("elapsed_time", 0L);
                    database.update("raw_events", contentValues, null, null);
                    return;
                } catch (SQLiteException e) {
                    AppLogger appLogger = eventStore.app.logger;
                    MeasurementApp.ensureInitialized(appLogger);
                    appLogger.errorLogger.logValue(e, "Failed to remove elapsed times from raw events table");
                    return;
                }
            }
            // Delegates to the launcher's owner, which is the only work done for kind 3; that kind
            // is fixed by the UploadLauncher constructor.
            case 3:
                ((UploadLauncher) this.target).owner.startUploads();
                return;
            case 4: {
                ServiceConnectionHolder serviceConnectionHolder = (ServiceConnectionHolder) this.target;
                // The target's service client is taken from the holder that kind 4's constructor
                // has already checked for null.
                MeasurementServiceClient serviceClient = serviceConnectionHolder.service;
                Context context = serviceClient.app.context;
                // Builds the component from the app's own context plus a fixed service class name
                // and asks the client to bind to it.
                serviceClient.bindToService(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            }
            case 5: {
                // Unwraps a TaskHolder whose holder must be a ServiceConnectionHolder, then queues
                // ServiceRunnable kind 0 on the app's event executor instead of running it on this
                // thread.
                MeasurementServiceClient serviceClient = ((ServiceConnectionHolder) ((TaskHolder) this.target).holder).service;
                EventExecutor eventExecutor = serviceClient.app.eventExecutor;
                MeasurementApp.ensureInitialized(eventExecutor);
                eventExecutor.execute(new ServiceRunnable(serviceClient, 0));
                return;
            }
            case 6: {
                ServiceHolder serviceHolder = (ServiceHolder) this.target;
                // Backgrounding runs in this order: mark background state, end the session when
                // the config is not enabled, log, send a report to the service when allowed, then
                // schedule a batch upload when the SGTM_ENABLED flag is on.
                SessionController sessionController = serviceHolder.sessionTracker.controller;
                sessionController.checkReady();
                MeasurementApp measurementApp = sessionController.app;
                AppLogger appLogger = measurementApp.logger;
                MeasurementApp.ensureInitialized(appLogger);
                appLogger.debugLogger.log("Application going to the background");
                SessionFlags sessionFlags = measurementApp.sessionFlags;
                MeasurementApp.ensureReady(sessionFlags);
                // The shared inBackground flag on the session flags and the controller's own
                // inBackground field are both set to true, each after the matching readiness
                // check.
                sessionFlags.inBackground.set(true);
                sessionController.checkReady();
                sessionController.inBackground = true;
                AppConfig appConfig = measurementApp.appConfig;
                // If appConfig.isEnabled() is false, the session is ended at the holder's elapsed
                // time and the tracker's alarm is cancelled; when it is true the session is left
                // as it was.
                if (!appConfig.isEnabled()) {
                    SessionTracker sessionTracker = sessionController.sessionTracker;
                    sessionTracker.onSessionEnd(serviceHolder.elapsed, false, false);
                    sessionTracker.alarm.cancel();
                }
                AppLogger logger = measurementApp.logger;
                MeasurementApp.ensureInitialized(logger);
                // Logs the holder's timestamp, which is separate from the elapsed value used to
                // end the session above.
                logger.verboseLogger.logValue(serviceHolder.timestamp, "Application backgrounded at: timestamp_millis");
                BackgroundTracker backgroundTracker = measurementApp.backgroundTracker;
                MeasurementApp.ensureSetup(backgroundTracker);
                backgroundTracker.checkReady();
                backgroundTracker.checkStarted();
                MeasurementApp trackerApp = backgroundTracker.app;
                MeasurementServiceClient service = trackerApp.getService();
                service.checkReady();
                service.checkStarted();
                // shouldReport starts true, so a service that is not eligible still sends the
                // report; an eligible one reports only when the settings version is at least
                // 242600, so 242599 skips it and 242600 sends it.
                boolean shouldReport = true;
                if (service.isEligible()) {
                    SettingsStore settingsStore = service.app.settingsStore;
                    MeasurementApp.ensureReady(settingsStore);
                    shouldReport = !(settingsStore.getVersion() < 242600);
                }
                if (shouldReport) {
                    MeasurementServiceClient reportService = trackerApp.getService();
                    reportService.checkReady();
                    reportService.checkStarted();
                    // A fresh config record is fetched with the flag true and wrapped in
                    // ReportTask kind 2, which goes onto the service's own task queue rather than
                    // running here.
                    ConfigRecord configRecord = reportService.fetchConfigRecord(true);
                    reportService.submitTask(new ReportTask(reportService, configRecord, 2));
                }
                // The upload scheduling step depends on the SGTM_ENABLED flag alone and runs after
                // the report decision, whatever that decision was.
                if (appConfig.isFlagEnabled(null, ConfigKeys.SGTM_ENABLED)) {
                    SettingsStore settingsStore = measurementApp.settingsStore;
                    MeasurementApp.ensureReady(settingsStore);
                    Context context = measurementApp.context;
                    // The default minimum latency of 1000 ms applies when settingsStore.isAllowed
                    // passes for this package and the config's package; otherwise the
                    // SGTM_MIN_LATENCY flag for this package replaces it.
                    long minLatency = 1000;
                    if (!settingsStore.isAllowed(context.getPackageName(), appConfig.packageName)) {
                        minLatency = appConfig.getLongFlag(context.getPackageName(), ConfigKeys.SGTM_MIN_LATENCY);
                    }
                    MeasurementApp.ensureInitialized(logger);
                    logger.infoLogger.logValue(minLatency, "[sgtm] Scheduling batch upload with minimum latency in millis");
                    MeasurementApp.ensureConfigured(measurementApp.uploadScheduler);
                    measurementApp.uploadScheduler.scheduleUpload(minLatency);
                    return;
                }
                return;
            }
            case 7: {
                MeasurementClient measurementClient = (MeasurementClient) this.target;
                // Builds the upload pipeline in a fixed order: measurement init, event store, the
                // config's context, upload controller, uploader, batcher, fetch controller and
                // launcher; each component is initialized before it is stored on the client.
                measurementClient.getChecks().checkReady();
                measurementClient.appInit = new AppMeasurementInit(measurementClient);
                EventStore eventStore = new EventStore(measurementClient);
                eventStore.initialize();
                measurementClient.eventStore = eventStore;
                AppConfig appConfig = measurementClient.getAppConfig();
                MeasurementContext measurementContext = measurementClient.context;
                Checks.requireValid(measurementContext);
                appConfig.context = measurementContext;
                UploadController uploadController = new UploadController(measurementClient);
                uploadController.initialize();
                measurementClient.uploadController = uploadController;
                Uploader uploader = new Uploader(measurementClient);
                uploader.initialize();
                measurementClient.uploader = uploader;
                EventBatcher eventBatcher = new EventBatcher(measurementClient, 1);
                eventBatcher.initialize();
                measurementClient.batcher = eventBatcher;
                FetchController fetchController = new FetchController(measurementClient);
                fetchController.initialize();
                measurementClient.fetchController = fetchController;
                measurementClient.uploadLauncher = new UploadLauncher(measurementClient);
                // The expected and initialized component values are compared with !=; a mismatch
                // is only logged and setup still carries on to mark the client initialized.
                if (measurementClient.expectedComponents != measurementClient.initializedComponents) {
                    AppLogger logger = measurementClient.getLogger();
                    logger.errorLogger.logValues("Not all upload components initialized", measurementClient.expectedComponents, measurementClient.initializedComponents);
                }
                // The initialized flag is set after all components above are assigned and before
                // the cache refresh, trigger cleanup and upload start that follow.
                measurementClient.initialized.set(true);
                measurementClient.getLogger().infoLogger.log("UploadController is now fully initialized");
                measurementClient.getChecks().checkReady();
                // Rereads eventStore from the client and checks measurement state before
                // refreshing its cache, and repeats both for the trigger cleanup below.
                EventStore currentStore = measurementClient.eventStore;
                MeasurementClient.checkMeasurementState(currentStore);
                currentStore.refreshCache();
                EventStore triggerStore = measurementClient.eventStore;
                MeasurementClient.checkMeasurementState(triggerStore);
                triggerStore.checkReady();
                triggerStore.checkStarted();
                if (triggerStore.hasTriggerUris()) {
                    FlagConfig flagConfig = ConfigKeys.TRIGGER_URI_MAX_AGE;
                    // A TRIGGER_URI_MAX_AGE of 0 turns the stale-row cleanup off; any other value
                    // is used as the age limit in milliseconds against timestamp_millis.
                    if (((Long) flagConfig.get(null)).longValue() != 0) {
                        SQLiteDatabase database = triggerStore.getDatabase();
                        MeasurementApp measurementApp = triggerStore.app;
                        // getClass() on the clock only dereferences it; the time actually compared
                        // is System.currentTimeMillis().
                        measurementApp.clock.getClass();
                        // Deletes trigger_uris rows whose timestamp differs from now by more than
                        // the max age in either direction; with a max age of 86,400,000 and now at
                        // 1,000,000,000,000, rows before 999,913,600,000 or after
                        // 1,000,086,400,000 go, and rows exactly at those bounds stay.
                        int delete = database.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(flagConfig.get(null))});
                        if (delete > 0) {
                            AppLogger appLogger = measurementApp.logger;
                            MeasurementApp.ensureInitialized(appLogger);
                            appLogger.infoLogger.logValue(delete, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // A stored last-used value of 0 is replaced with the current time, so the upload
                // controller holds a real timestamp before uploads start.
                if (measurementClient.uploadController.lastUsed.getValue() == 0) {
                    LastUsedStore lastUsedStore = measurementClient.uploadController.lastUsed;
                    measurementClient.getClock().getClass();
                    lastUsedStore.setValue(System.currentTimeMillis());
                }
                // startUploads() runs last, once the event store, trigger cleanup and last-used
                // value are all in place.
                measurementClient.startUploads();
                return;
            }
            case 8: {
                MeasurementApp measurementApp = ((AppHolder) this.target).app;
                MeasurementApp.ensureConfigured(measurementApp.uploadScheduler);
                // Schedules an upload using the UPLOAD_LATENCY flag value as the minimum latency,
                // through the same scheduler that case 6 uses with its own latency.
                measurementApp.uploadScheduler.scheduleUpload(((Long) ConfigKeys.UPLOAD_LATENCY.get(null)).longValue());
                return;
            }
            case 9: {
                MeasurementApp measurementApp = (MeasurementApp) this.target;
                SettingsStore settingsStore = measurementApp.settingsStore;
                MeasurementApp.ensureReady(settingsStore);
                settingsStore.checkReady();
                // Only a registration state of exactly 1 proceeds; any other value logs a warning
                // and returns without touching the tracker.
                if (settingsStore.getRegistrationState() != 1L) {
                    AppLogger appLogger = measurementApp.logger;
                    MeasurementApp.ensureInitialized(appLogger);
                    appLogger.warningLogger.log("registerTrigger called but app not eligible");
                    return;
                }
                BackgroundTracker backgroundTracker = measurementApp.backgroundTracker;
                MeasurementApp.ensureSetup(backgroundTracker);
                backgroundTracker.checkReady();
                Timer timer = backgroundTracker.timer;
                // Any timer already set on the tracker is cancelled first, and then
                // DeferredRunnable kind 3 runs on a newly started thread rather than on this one.
                if (timer != null) {
                    timer.cancel();
                }
                MeasurementApp.ensureSetup(backgroundTracker);
                new Thread(new DeferredRunnable(backgroundTracker, 3)).start();
                return;
            }
            case 10: {
                Worker worker = (Worker) this.target;
                try {
                    // doWork() runs on this thread and its result completes the worker's future;
                    // any Throwable, Errors included, completes it exceptionally instead, so a
                    // waiter sees either the result or the failure.
                    worker.mFuture.set(worker.doWork());
                    return;
                } catch (Throwable throwable) {
                    worker.mFuture.setException(throwable);
                    return;
                }
            }
            case 11: {
                WakeLockWrapper wakeLockWrapper = (WakeLockWrapper) this.target;
                Object lock = wakeLockWrapper.lock;
                // The check, release and possible reacquire all happen under the wrapper's lock,
                // so they are not interleaved with other code synchronizing on that lock.
                synchronized (lock) {
                    if (wakeLockWrapper.isHeld()) {
                        Log.e("WakeLock", wakeLockWrapper.tag + " ** IS FORCE-RELEASED ON TIMEOUT **");
                        wakeLockWrapper.release();
                        // If one release still leaves the lock held, state is set to 1 and
                        // reacquire() is called on the wrapper before the lock is given up.
                        if (wakeLockWrapper.isHeld()) {
                            wakeLockWrapper.state = 1;
                            wakeLockWrapper.reacquire();
                        }
                    }
                }
                return;
            }
            case 12: {
                // Posts "open-news-article" with the holder's outboundId under id, behind the same
                // gate, bridge null test and two-level error routing as the private helpers.
                OutboundHolder outboundHolder = (OutboundHolder) this.target;
                SupportWidget supportWidget = outboundHolder.widget;
                try {
                    if (!WidgetCommands.disabled) {
                        WidgetConfig widgetConfig = WidgetConfig.instance;
                        if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.activeInstance == null)) {
                            WidgetBridge bridge = SupportWidget.bridge;
                            try {
                                if (bridge != null) {
                                    JSONObject payload = new JSONObject();
                                    payload.put("hideBackButton", !outboundHolder.showBackButton);
                                    payload.put("id", outboundHolder.outboundId);
                                    WidgetEventBus.getInstance().post(new WidgetMessage("open-news-article", payload));
                                    SupportWidget.bridge.sendEvent(1);
                                }
                            } catch (Exception e) {
                                supportWidget.getClass();
                                SupportWidget.onError();
                            }
                        }
                    }
                    return;
                } catch (Error | Exception e) {
                    supportWidget.getClass();
                    SupportWidget.onError();
                    return;
                }
            }
            case 13: {
                QueryHolder queryHolder = (QueryHolder) this.target;
                // Unlike the activeInstance checks above, cases 13 to 18 and 20 test
                // SupportWidget.getCurrent(), have no separate bridge null test and catch only
                // Exception.
                String flow = queryHolder.query;
                if (!WidgetCommands.disabled) {
                    WidgetConfig widgetConfig = WidgetConfig.instance;
                    if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.getCurrent() == null)) {
                        try {
                            JSONObject payload = new JSONObject();
                            // An empty flow string leaves the flow key out, so the payload carries
                            // only hideBackButton; any non-empty value is sent exactly as given.
                            if (!flow.equals("")) {
                                payload.put("flow", flow);
                            }
                            payload.put("hideBackButton", !queryHolder.showBackButton);
                            WidgetEventBus.getInstance().post(new WidgetMessage("start-feedbackflow", payload));
                            SupportWidget.bridge.sendEvent(1);
                        } catch (Exception e) {
                            queryHolder.widget.getClass();
                            SupportWidget.onError();
                        }
                    }
                }
                return;
            }
            case 14: {
                TaskHolder taskHolder = (TaskHolder) this.target;
                if (!WidgetCommands.disabled) {
                    WidgetConfig widgetConfig = WidgetConfig.instance;
                    if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.getCurrent() == null)) {
                        try {
                            JSONObject payload = new JSONObject();
                            // The holder's value is cast to Boolean and negated into
                            // hideBackButton, while the holder's holder field is the SupportWidget
                            // used on failure.
                            payload.put("hideBackButton", !(Boolean) taskHolder.value);
                            WidgetEventBus.getInstance().post(new WidgetMessage("open-helpcenter", payload));
                            SupportWidget.bridge.sendEvent(1);
                        } catch (Exception e) {
                            ((SupportWidget) taskHolder.holder).getClass();
                            SupportWidget.onError();
                        }
                    }
                }
                return;
            }
            case 15: {
                QueryHolder queryHolder = (QueryHolder) this.target;
                if (!WidgetCommands.disabled) {
                    WidgetConfig widgetConfig = WidgetConfig.instance;
                    if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.getCurrent() == null)) {
                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("hideBackButton", !queryHolder.showBackButton);
                            // The query string is sent as the question for "ask-ai", together with
                            // the inverted back-button flag.
                            payload.put("question", queryHolder.query);
                            WidgetEventBus.getInstance().post(new WidgetMessage("ask-ai", payload));
                            SupportWidget.bridge.sendEvent(1);
                        } catch (Exception e) {
                            queryHolder.widget.getClass();
                            SupportWidget.onError();
                        }
                    }
                }
                return;
            }
            case 16: {
                // The same query field carries an article id here, a collection id in case 17 and
                // a search term in case 18; only the payload key and message name change.
                QueryHolder queryHolder = (QueryHolder) this.target;
                if (!WidgetCommands.disabled) {
                    WidgetConfig widgetConfig = WidgetConfig.instance;
                    if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.getCurrent() == null)) {
                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("hideBackButton", !queryHolder.showBackButton);
                            payload.put("articleId", queryHolder.query);
                            WidgetEventBus.getInstance().post(new WidgetMessage("open-help-article", payload));
                            SupportWidget.bridge.sendEvent(1);
                        } catch (Exception e) {
                            queryHolder.widget.getClass();
                            SupportWidget.onError();
                        }
                    }
                }
                return;
            }
            case 17: {
                QueryHolder queryHolder = (QueryHolder) this.target;
                if (!WidgetCommands.disabled) {
                    WidgetConfig widgetConfig = WidgetConfig.instance;
                    if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.getCurrent() == null)) {
                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("hideBackButton", !queryHolder.showBackButton);
                            // Sends the query under collectionId for "open-help-collection".
                            payload.put("collectionId", queryHolder.query);
                            WidgetEventBus.getInstance().post(new WidgetMessage("open-help-collection", payload));
                            SupportWidget.bridge.sendEvent(1);
                        } catch (Exception e) {
                            queryHolder.widget.getClass();
                            SupportWidget.onError();
                        }
                    }
                }
                return;
            }
            case 18: {
                QueryHolder queryHolder = (QueryHolder) this.target;
                if (!WidgetCommands.disabled) {
                    WidgetConfig widgetConfig = WidgetConfig.instance;
                    if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.getCurrent() == null)) {
                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("hideBackButton", !queryHolder.showBackButton);
                            // Sends the query under term for "open-helpcenter-search".
                            payload.put("term", queryHolder.query);
                            WidgetEventBus.getInstance().post(new WidgetMessage("open-helpcenter-search", payload));
                            SupportWidget.bridge.sendEvent(1);
                        } catch (Exception e) {
                            queryHolder.widget.getClass();
                            SupportWidget.onError();
                        }
                    }
                }
                return;
            }
            case 19: {
                SupportWidget supportWidget = ((WidgetOwner) this.target).widget;
                try {
                    if (!WidgetCommands.disabled) {
                        WidgetConfig widgetConfig = WidgetConfig.instance;
                        if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.activeInstance == null)) {
                            WidgetBridge bridge = SupportWidget.bridge;
                            try {
                                if (bridge != null) {
                                    JSONObject payload = new JSONObject();
                                    // The conversations list always opens with the back button
                                    // shown, whatever flags the owner holds.
                                    payload.put("hideBackButton", false);
                                    WidgetEventBus.getInstance().post(new WidgetMessage("open-conversations", payload));
                                    SupportWidget.bridge.sendEvent(1);
                                }
                            } catch (Exception e) {
                                supportWidget.getClass();
                                SupportWidget.onError();
                            }
                        }
                    }
                    return;
                } catch (Error | Exception e) {
                    supportWidget.getClass();
                    SupportWidget.onError();
                    return;
                }
            }
            case 20: {
                NewsArgs newsArgs = (NewsArgs) this.target;
                if (!WidgetCommands.disabled) {
                    WidgetConfig widgetConfig = WidgetConfig.instance;
                    // Sends "open-feature-requests" with the inverted back-button flag from the
                    // NewsArgs target, behind the getCurrent() gate.
                    if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.getCurrent() == null)) {
                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("hideBackButton", !newsArgs.showBackButton);
                            WidgetEventBus.getInstance().post(new WidgetMessage("open-feature-requests", payload));
                            SupportWidget.bridge.sendEvent(1);
                        } catch (Exception e) {
                            newsArgs.widget.getClass();
                            SupportWidget.onError();
                        }
                    }
                }
                return;
            }
            case 21: {
                ChecklistHolder checklistHolder = (ChecklistHolder) this.target;
                SupportWidget supportWidget = checklistHolder.widget;
                try {
                    if (!WidgetCommands.disabled) {
                        WidgetConfig widgetConfig = WidgetConfig.instance;
                        if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.activeInstance == null)) {
                            WidgetBridge bridge = SupportWidget.bridge;
                            try {
                                if (bridge != null) {
                                    JSONObject payload = new JSONObject();
                                    payload.put("hideBackButton", false);
                                    // The checklist holder's id is sent under shareToken for
                                    // "open-conversation", not under id as in openChecklist().
                                    payload.put("shareToken", checklistHolder.id);
                                    WidgetEventBus.getInstance().post(new WidgetMessage("open-conversation", payload));
                                    SupportWidget.bridge.sendEvent(1);
                                }
                            } catch (Exception e) {
                                supportWidget.getClass();
                                SupportWidget.onError();
                            }
                        }
                    }
                    return;
                } catch (Error | Exception e) {
                    supportWidget.getClass();
                    SupportWidget.onError();
                    return;
                }
            }
            case 22: {
                WidgetFlagHolder widgetFlagHolder = (WidgetFlagHolder) this.target;
                SupportWidget supportWidget = widgetFlagHolder.widget;
                try {
                    if (!WidgetCommands.disabled) {
                        WidgetConfig widgetConfig = WidgetConfig.instance;
                        if (!(widgetConfig == null || !widgetConfig.enabled || SupportWidget.activeInstance == null)) {
                            WidgetBridge bridge = SupportWidget.bridge;
                            try {
                                if (bridge != null) {
                                    // Sends the holder's own flag value to the bridge without
                                    // posting any message to the bus, unlike the other widget
                                    // branches, which post a message and then send 1.
                                    bridge.sendEvent(widgetFlagHolder.flag);
                                }
                            } catch (Exception e) {
                                supportWidget.getClass();
                                SupportWidget.onError();
                            }
                        }
                    }
                    return;
                } catch (Error | Exception e) {
                    supportWidget.getClass();
                    SupportWidget.onError();
                    return;
                }
            }
            // Kinds 23 to 27 call the private helpers above, each following the same gate, bridge
            // test and error routing as the inline widget cases.
            case 23:
                openChecklists();
                return;
            case 24:
                openChecklist();
                return;
            case 25:
                startChecklist();
                return;
            case 26:
                openNews();
                return;
            case 27:
                startBot();
                return;
            // Clears the flag held by the PendingFlag inside the TaskHolder and does nothing else.
            case 28:
                ((PendingFlag) ((TaskHolder) this.target).holder).flag.set(false);
                return;
            default: {
                WidgetConfig widgetConfig;
                try {
                    // Reading WidgetConfig.instance is guarded on its own; if it throws, the
                    // method returns without reposting itself, which ends the periodic loop.
                    widgetConfig = WidgetConfig.instance;
                } catch (Exception e) {
                    return;
                }
                PeriodicChecker transferablesCheckerTask = (PeriodicChecker) this.target;
                try {
                    // A fetch task starts only when the config is present and enabled and the
                    // checker has at least one queued task; the repost below happens whether or
                    // not a fetch started.
                    if (widgetConfig != null && widgetConfig.enabled && transferablesCheckerTask.tasks.size() > 0) {
                        new WidgetFetchTask(transferablesCheckerTask).execute();
                    }
                    // re-run this check every 3 seconds
                    transferablesCheckerTask.handler.postDelayed(this, 3000L);
                } catch (Exception e) {
                    // a failure stops further checks
                }
                return;
            }
        }
    }
}
