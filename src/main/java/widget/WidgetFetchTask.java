/*
 * Empties the checker's task list on an AsyncTask background thread. The lock on checker.tasks
 * covers only the empty check and the removal, so each task runs unlocked and other threads may
 * add more meanwhile. The loop ends only when it finds the list empty.
 */
package widget;

import android.os.AsyncTask;

import measurement.PeriodicChecker;

/**
 * Runs the checker's pending transferables off the main thread, removing each from the list.
 */
public final class WidgetFetchTask extends AsyncTask<Void, Void, Void> {
    private final PeriodicChecker checker;

    public WidgetFetchTask(PeriodicChecker checker) {
        this.checker = checker;
    }

    @Override
    protected Void doInBackground(Void... ignored) {
        while (true) {
            Runnable task;
            synchronized (checker.tasks) {
                if (checker.tasks.isEmpty()) {
                    return null;
                }
                task = checker.tasks.remove(0);
            }
            task.run();
        }
    }
}
