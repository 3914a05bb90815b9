/*
 * Cancels the session alarm by rebuilding its broadcast PendingIntent and handing it to
 * AlarmManager.cancel.
 */
package measurement;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The session alarm, a broadcast of "measurement.SESSION_ALARM" to this app.
 */
public final class AlarmHelper {
    private final Context context;

    public AlarmHelper(Context context) {
        this.context = context;
    }

    public void cancel() {
        // AlarmManager matches by Intent.filterEquals and request code, so the scheduling side
        // must use this action, this package and request code 0.
        Intent intent = new Intent("measurement.SESSION_ALARM").setPackage(context.getPackageName());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }
}
