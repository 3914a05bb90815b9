/*
 * Robolectric tests for the measurement jobs, DispatchRunnable kinds 2 to 9, run on the main
 * Looper or on the app's EventExecutor thread. Before each test a Messenger on its own
 * HandlerThread stands in for the measurement service and a local HTTP server records upload
 * bodies. Settings in the "measurement" preferences are written before MeasurementApp is built,
 * and one test changes them afterwards to show they are read again. Helpers idle both Loopers so
 * queued work runs, and serviceMessage polls for asynchronous replies.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import app.dispatch.DispatchRunnable;
import callbacks.TaskCallback;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {
    /**
     * Robolectric hands the test's Messenger binder to any bindService call for this component.
     */
    private static final String SERVICE = "com.google.android.gms.measurement.AppMeasurementService";
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
    /**
     * Messages are copied with Message.obtain because the Looper recycles the original once
     * handleMessage returns.
     */
    private final BlockingQueue<Message> serviceReceived = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
    /**
     * Saved so stop() can put the shared static back; a test that changes it would otherwise leak
     * into later tests.
     */
    private final Object defaultMaxAge = ConfigKeys.TRIGGER_URI_MAX_AGE.value;
    private HttpServer server;
    private MeasurementApp app;

    /** Stands for the measurement service: a Messenger whose messages the test reads. */
    @Before
    public void startServiceAndUploadServer() throws IOException {
        HandlerThread serviceThread = new HandlerThread("service");
        serviceThread.start();
        // The handler runs on its own thread, so service messages arrive asynchronously; this is
        // why serviceMessage waits with a timeout.
        Handler service = new Handler(serviceThread.getLooper(), message -> serviceReceived.add(Message.obtain(message)));
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, SERVICE), new Messenger(service).getBinder());
        // Port 0 lets the system choose a free port, which is read back to build the upload URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // Written in @Before, so it is stored before any test builds its MeasurementApp.
        settings.edit().putString("upload_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload").commit();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        ConfigKeys.TRIGGER_URI_MAX_AGE.value = defaultMaxAge;
    }

    private void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void onExecutor(Runnable runnable) {
        app.eventExecutor.execute(runnable);
        // Idling the executor's own Looper runs the queued runnable, and anything it queues,
        // before the call returns.
        shadowOf(app.eventExecutor.thread.getLooper()).idle();
    }

    /** Lets the main Looper and the EventExecutor work until the service receives a message, or 5 s pass. */
    private Message serviceMessage() throws InterruptedException {
        // 50 rounds of up to 100 ms give the 5 s limit. Both Loopers are idled each round so that
        // work queued by replies can go on, and null means nothing arrived, which some tests
        // expect.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(app.eventExecutor.thread.getLooper()).idle();
            Message message = serviceReceived.poll(100, TimeUnit.MILLISECONDS);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    private boolean logged(int priority, String message) {
        // Both the priority and the whole message must match, not a prefix.
        return ShadowLog.getLogsForTag("Measurement").stream().anyMatch(item -> item.type == priority && item.msg.equals(message));
    }

    private void startUploadClient() {
        // The cast picks which DispatchRunnable constructor receives the null callback; the tests
        // show this job opens the client's eventStore and uploads pending events.
        onExecutor(new DispatchRunnable(app.uploadClient, (TaskCallback) null));
    }

    /** Adds a row through the started client's store, or through a store of its own before the start. */
    private void insert(String table, String nameColumn, String name, String timeColumn, long time) {
        EventStore store = app.uploadClient.eventStore;
        // Before the client is started its eventStore is null, so a separate store on the same
        // client is initialized to write rows that the started client later finds.
        if (store == null) {
            store = new EventStore(app.uploadClient);
            store.initialize();
        }
        ContentValues values = new ContentValues();
        values.put(nameColumn, name);
        values.put(timeColumn, time);
        store.getDatabase().insert(table, null, values);
    }

    private void addRawEvent(String name, long elapsed) {
        insert("raw_events", "name", name, "elapsed_time", elapsed);
    }

    private void addTriggerUri(long timestamp) {
        // Building the URI from the timestamp keeps each row distinct.
        insert("trigger_uris", "uri", "https://example.test/" + timestamp, "timestamp_millis", timestamp);
    }

    private long count(String table) {
        // Needs a started client, since it reads through the client's eventStore.
        return DatabaseUtils.queryNumEntries(app.uploadClient.eventStore.getDatabase(), table);
    }

    private ServiceConnectionHolder connect() {
        ServiceConnectionHolder holder = new ServiceConnectionHolder(app.getService());
        // Dispatched with no kind on the main Looper; the tests show this binds to and starts the
        // service.
        onMain(new DispatchRunnable(holder));
        return holder;
    }

    @Test
    public void kind2ResetsElapsedTimesAndLogsAMissingTable() {
        app = new MeasurementApp(context);
        startUploadClient();
        // Elapsed times 5 and 9 sum to 14 before kind 2 and to 0 after it.
        addRawEvent("a", 5);
        addRawEvent("b", 9);
        onMain(new DispatchRunnable(app.uploadClient.eventStore, 2));
        assertEquals(0, DatabaseUtils.longForQuery(app.uploadClient.eventStore.getDatabase(), "SELECT sum(elapsed_time) FROM raw_events", null));
        // With the table gone, kind 2 logs an ERROR carrying the SQLiteException text instead of
        // throwing out of the job.
        app.uploadClient.eventStore.getDatabase().execSQL("DROP TABLE raw_events");
        onMain(new DispatchRunnable(app.uploadClient.eventStore, 2));
        assertTrue(ShadowLog.getLogsForTag("Measurement").stream().anyMatch(item -> item.type == Log.ERROR
                && item.msg.startsWith("Failed to remove elapsed times from raw events table, android.database.sqlite.SQLiteException")));
    }

    @Test
    public void kinds3And8UploadPendingEvents() throws InterruptedException {
        app = new MeasurementApp(context);
        startUploadClient();
        addRawEvent("first_open", 7);
        // Kind 3 with true uploads at once: the body is the JSON array of pending rows, and the
        // rows are deleted afterwards.
        onMain(new DispatchRunnable(app.uploadClient.uploadLauncher, true));
        assertEquals("[{\"name\":\"first_open\",\"elapsed_time\":7}]", uploads.poll(5, TimeUnit.SECONDS));
        assertEquals(0, count("raw_events"));
        addRawEvent("session_start", 3);
        onMain(new DispatchRunnable(new AppHolder(app), 8));
        // Kind 8 delays the upload by 500 ms of executor time: at 499 ms the row is still there,
        // and the last 1 ms sends it.
        shadowOf(app.eventExecutor.thread.getLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, count("raw_events"));
        shadowOf(app.eventExecutor.thread.getLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[{\"name\":\"session_start\",\"elapsed_time\":3}]", uploads.poll(5, TimeUnit.SECONDS));
        assertEquals(0, count("raw_events"));
    }

    @Test
    public void kind4BindsToTheMeasurementService() {
        app = new MeasurementApp(context);
        connect();
        // Binding also starts the service, which the shadow records as the next started service.
        assertEquals(new ComponentName(context, SERVICE), shadowOf(context).getNextStartedService().getComponent());
        assertTrue(app.getService().isEligible());
    }

    @Test
    public void kind5DisconnectsOnTheExecutor() throws InterruptedException {
        app = new MeasurementApp(context);
        ServiceConnectionHolder holder = connect();
        CountDownLatch executorHeld = new CountDownLatch(1);
        // The latch blocks the executor, so any disconnect work queued behind it can't run until
        // countDown.
        app.eventExecutor.execute(() -> {
            try {
                executorHeld.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        holder.onServiceDisconnected(new ComponentName(context, SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        // Still eligible while the executor is blocked, which shows the disconnect work is not
        // done on the main Looper.
        assertTrue(app.getService().isEligible());
        executorHeld.countDown();
        shadowOf(app.eventExecutor.thread.getLooper()).idle();
        assertFalse(app.getService().isEligible());
    }

    private ServiceHolder background() {
        SessionController controller = new SessionController(app);
        controller.initialize();
        // The 42 shows up in the "Application backgrounded at" log line, and the elapsed time is
        // taken from the current clock.
        ServiceHolder holder = new ServiceHolder(controller.sessionTracker, SystemClock.elapsedRealtime(), 42);
        onExecutor(new DispatchRunnable(holder, 6));
        return holder;
    }

    @Test
    public void kind6EndsTheSessionAndReports() throws InterruptedException {
        app = new MeasurementApp(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = new Intent("measurement.SESSION_ALARM").setPackage(context.getPackageName());
        // A pending session alarm, which kind 6 is expected to cancel.
        alarmManager.set(AlarmManager.RTC, 1000, PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_IMMUTABLE));
        ServiceHolder holder = background();
        assertTrue(app.sessionFlags.inBackground.get());
        assertTrue(holder.sessionTracker.controller.inBackground);
        assertTrue(logged(Log.VERBOSE, "Application backgrounded at: timestamp_millis, 42"));
        assertTrue(ShadowLog.getLogsForTag("Measurement").stream().anyMatch(item -> item.msg.startsWith("Session ended. Engaged time, ms")));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        Message report = serviceMessage();
        // The report reaches the service as what 2, with the app's package name in its data.
        assertEquals(2, report.what);
        assertEquals(context.getPackageName(), report.getData().getString("package_name"));
    }

    @Test
    public void kind6SkipsTheReportForAServiceBelowVersion242600() throws InterruptedException {
        // enabled with version 242599: kind 6 sends no report and logs no session end; 242600 is
        // the lowest version that reports.
        settings.edit().putBoolean("enabled", true).putLong("version", 242599).commit();
        app = new MeasurementApp(context);
        connect();
        background();
        assertNull(serviceMessage());
        assertFalse(ShadowLog.getLogsForTag("Measurement").stream().anyMatch(item -> item.msg.startsWith("Session ended")));
        // Changed without rebuilding the app, so the version is read on every kind-6 run, not only
        // at construction.
        settings.edit().putLong("version", 242600).commit();
        background();
        assertEquals(2, serviceMessage().what);
    }

    @Test
    public void kind6SchedulesTheSgtmUploadWithItsLatency() {
        // The latency key is prefixed with the package name; with no package_name setting, the
        // logged latency is the stored 2500.
        settings.edit().putBoolean("sgtm_upload_enabled", true).putLong(context.getPackageName() + ":sgtm_upload_min_latency", 2500L).commit();
        app = new MeasurementApp(context);
        background();
        assertTrue(logged(Log.INFO, "[sgtm] Scheduling batch upload with minimum latency in millis, 2500"));
        // Once package_name is stored and the app is rebuilt, the logged latency is 1000 instead.
        settings.edit().putString("package_name", context.getPackageName()).commit();
        app = new MeasurementApp(context);
        background();
        assertTrue(logged(Log.INFO, "[sgtm] Scheduling batch upload with minimum latency in millis, 1000"));
    }

    @Test
    public void kind7StartsTheUploadClient() throws InterruptedException {
        // Max age 3000 ms: the row 4000 ms old is past it, the one 2000 ms old is within it, and
        // one lies 3500 ms in the future.
        ConfigKeys.TRIGGER_URI_MAX_AGE.value = 3000L;
        app = new MeasurementApp(context);
        long now = System.currentTimeMillis();
        addTriggerUri(now - 4000);
        addTriggerUri(now + 3500);
        addTriggerUri(now - 2000);
        addRawEvent("first_open", 7);
        startUploadClient();
        assertTrue(app.uploadClient.initialized.get());
        assertEquals(app.uploadClient.expectedComponents, app.uploadClient.initializedComponents);
        // longForQuery reads the first row, which must be the 2000-ms-old URI that was kept.
        assertEquals(now - 2000, DatabaseUtils.longForQuery(app.uploadClient.eventStore.getDatabase(), "SELECT timestamp_millis FROM trigger_uris", null));
        // With no stored last-used value, start records the current time.
        assertTrue(app.uploadClient.uploadController.lastUsed.getValue() >= now);
        assertEquals("[{\"name\":\"first_open\",\"elapsed_time\":7}]", uploads.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void kind7KeepsTriggerUrisWithMaxAgeZeroAndASetLastUsed() {
        // With max age 0 even the row at timestamp 1 is kept, and the stored 77 is used instead of
        // the current time.
        ConfigKeys.TRIGGER_URI_MAX_AGE.value = 0L;
        settings.edit().putLong("upload_last_used", 77).commit();
        app = new MeasurementApp(context);
        addTriggerUri(1);
        startUploadClient();
        assertEquals(1, count("trigger_uris"));
        assertEquals(77, app.uploadClient.uploadController.lastUsed.getValue());
    }

    @Test
    public void kind9RegistersTheTriggerOnlyInState1() throws InterruptedException {
        app = new MeasurementApp(context);
        onExecutor(new DispatchRunnable(app, 9));
        // Without registration_state 1, kind 9 only logs this warning and sends the service
        // nothing.
        assertTrue(logged(Log.WARN, "registerTrigger called but app not eligible"));
        assertNull(serviceMessage());
        settings.edit().putLong("registration_state", 1).commit();
        Timer timer = new Timer();
        // Handed to the tracker so the test can see what kind 9 does to it.
        app.backgroundTracker.timer = timer;
        onExecutor(new DispatchRunnable(app, 9));
        // After kind 9 in state 1, scheduling on the tracker's timer throws IllegalStateException,
        // and the service receives what 3.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
        assertEquals(3, serviceMessage().what);
    }
}
