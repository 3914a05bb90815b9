/*
 * Runs posted Runnables one at a time, in post order, on a single HandlerThread, and checks that
 * callers are on that thread.
 */
package measurement;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The measurement worker thread.
 */
public final class EventExecutor extends Component implements Executor {
    final HandlerThread thread = new HandlerThread("Measurement Worker");
    Handler handler;

    public EventExecutor(MeasurementApp app) {
        super(app);
    }

    @Override
    public void initialize() {
        thread.start();
        // getLooper blocks until the started thread has a Looper, so start must come first;
        // execute before this throws on the null handler.
        handler = new Handler(thread.getLooper());
        super.initialize();
    }

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void checkReady() {
        if (Looper.myLooper() != thread.getLooper()) {
            throw new IllegalStateException("Call expected from the measurement worker thread");
        }
    }
}
