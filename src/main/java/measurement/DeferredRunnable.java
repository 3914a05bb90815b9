/*
 * Runs work selected by kind; only kind 3 does anything, and other kinds return at once.
 */
package measurement;

/**
 * Work the background tracker starts on a thread of its own. Kind 3 registers the trigger with
 * the measurement service.
 */
public final class DeferredRunnable implements Runnable {
    private final BackgroundTracker tracker;
    private final int kind;

    public DeferredRunnable(BackgroundTracker tracker, int kind) {
        this.tracker = tracker;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            MeasurementServiceClient service = tracker.app.getService();
            // The record is read at run time, and submitTask holds the report until the service
            // binder is set.
            service.submitTask(new ReportTask(service, service.fetchConfigRecord(false), 3));
        }
    }
}
