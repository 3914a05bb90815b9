/*
 * Packs a ConfigRecord into a Message bundle under "package_name" and "version" and sends it
 * through a Messenger over the client's current binder.
 */
package measurement;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Sends the app's record to the measurement service as a Message whose what is the kind:
 * 2 the app went to the background, 3 a trigger registration.
 */
public final class ReportTask implements Runnable {
    private final MeasurementServiceClient client;
    private final ConfigRecord record;
    private final int kind;

    public ReportTask(MeasurementServiceClient client, ConfigRecord record, int kind) {
        this.client = client;
        this.record = record;
        this.kind = kind;
    }

    @Override
    public void run() {
        // obtain sets what to kind; no target handler is needed because the Messenger delivers it.
        Message message = Message.obtain(null, kind);
        Bundle data = new Bundle();
        data.putString("package_name", record.packageName);
        data.putLong("version", record.version);
        message.setData(data);
        try {
            // The binder is read when the task runs; a RemoteException is logged, and the report
            // is dropped.
            new Messenger(client.binder).send(message);
        } catch (RemoteException e) {
            client.app.logger.errorLogger.logValue(e, "Failed to send a report to the measurement service");
        }
    }
}
