/*
 * Posts a delayed DispatchRunnable onto the executor's worker thread.
 */
package measurement;

import app.dispatch.DispatchRunnable;

public final class UploadScheduler extends Component {
    public UploadScheduler(MeasurementApp app) {
        super(app);
    }

    /**
     * Hands kind 3 for the upload client's launcher to the EventExecutor after the delay.
     */
    public void scheduleUpload(long delayMillis) {
        // The launcher field is read at scheduling time; handler is set only once the executor is
        // initialized.
        app.eventExecutor.handler.postDelayed(new DispatchRunnable(app.uploadClient.uploadLauncher, true), delayMillis);
    }
}
