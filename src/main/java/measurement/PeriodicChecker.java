/*
 * Pairs a shared list of Runnables with a Handler; both fields are final, but the list itself
 * stays mutable for callers.
 */
package measurement;

import android.os.Handler;

import java.util.ArrayList;

/**
 * The pending transferables and the handler where the periodic check posts itself again.
 */
public final class PeriodicChecker {
    public final ArrayList<Runnable> tasks = new ArrayList<>();
    public final Handler handler;

    public PeriodicChecker(Handler handler) {
        this.handler = handler;
    }
}
