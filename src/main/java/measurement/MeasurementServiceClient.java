/*
 * Binds to the measurement service and runs submitted tasks on the EventExecutor once a binder is
 * present; submitTask and connected share the object lock, so each task is either queued then
 * flushed or executed directly.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import app.dispatch.DispatchRunnable;

/**
 * The client of the measurement service. Tasks submitted before it is connected wait, and the
 * client binds; once connected they run on the EventExecutor.
 */
public final class MeasurementServiceClient extends Component {
    private final ServiceConnectionHolder holder = new ServiceConnectionHolder(this);
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * Volatile so isEligible and ReportTask read the latest binder without taking the lock;
     * ServiceRunnable kind 0 sets it back to null.
     */
    volatile IBinder binder;

    public MeasurementServiceClient(MeasurementApp app) {
        super(app);
    }

    public void bindToService(ComponentName name) {
        app.context.bindService(new Intent().setComponent(name), holder, Context.BIND_AUTO_CREATE);
    }

    public boolean isEligible() {
        return binder != null;
    }

    /**
     * The app's package and version code. The boolean is not read.
     */
    public ConfigRecord fetchConfigRecord(boolean ignored) {
        String packageName = app.context.getPackageName();
        long version = 0;
        try {
            // getLongVersionCode needs API level 28; if the package is not found the version stays
            // 0 and a warning is logged.
            version = app.context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            app.logger.warningLogger.logValue(packageName, "Package not found");
        }
        return new ConfigRecord(packageName, version);
    }

    public synchronized void submitTask(Runnable task) {
        if (binder != null) {
            app.eventExecutor.execute(task);
            return;
        }
        pending.add(task);
        // Every unbound submit posts one more DispatchRunnable for the holder, so two early
        // submits post two.
        app.eventExecutor.execute(new DispatchRunnable(holder));
    }

    /**
     * Takes the service's binder and hands the waiting tasks to the EventExecutor.
     */
    synchronized void connected(IBinder binder) {
        this.binder = binder;
        // Tasks go to the executor in submission order, then the list is cleared.
        for (Runnable task : pending) {
            app.eventExecutor.execute(task);
        }
        pending.clear();
    }
}
