/*
 * Measures engaged time between session ends in elapsed-realtime millis, alongside an AlarmHelper
 * for the session alarm.
 */
package measurement;

import android.os.SystemClock;

/**
 * The running session, which starts when the tracker is made and again at each end.
 */
public final class SessionTracker {
    public final SessionController controller;
    public final AlarmHelper alarm;
    /**
     * Field initializers run before the constructor body, so the first session counts from
     * construction.
     */
    private long sessionStart = SystemClock.elapsedRealtime();

    public SessionTracker(SessionController controller) {
        this.controller = controller;
        this.alarm = new AlarmHelper(controller.app.context);
    }

    /**
     * Ends the running session at elapsed (elapsed-realtime millis) and logs its engaged time.
     * The two flags are not read here.
     */
    public void onSessionEnd(long elapsed, boolean force, boolean endOfSession) {
        // E.g. start 10000 and elapsed 25000 log 15000 and make 25000 the next start; an earlier
        // elapsed gives a negative time.
        long engaged = elapsed - sessionStart;
        sessionStart = elapsed;
        AppLogger logger = controller.app.logger;
        MeasurementApp.ensureInitialized(logger);
        logger.verboseLogger.logValue(engaged, "Session ended. Engaged time, ms");
    }
}
