/*
 * Relays binding callbacks for the service client: connection hands the binder over directly,
 * disconnection is posted to the main Looper.
 */
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.dispatch.DispatchRunnable;

import tasks.TaskHolder;

public final class ServiceConnectionHolder implements ServiceConnection {
    public final MeasurementServiceClient service;

    public ServiceConnectionHolder(MeasurementServiceClient service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Called on the main thread; connected takes the client's lock, so it cannot interleave
        // with submitTask.
        service.connected(binder);
    }

    /**
     * Kind 5 queues the disconnect on the EventExecutor.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(new TaskHolder(this, name), 5));
    }
}
