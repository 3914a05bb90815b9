/*
 * Reads every raw event in rowid order into a JSON array, posts it in one request, and deletes
 * exactly the rows it sent when the server accepts them.
 */
package measurement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the pending raw events as a JSON array to the URL stored as "upload_url" in AppConfig's
 * settings, and deletes them once the server answers 2xx. No URL, no upload.
 */
public final class Uploader extends Component {
    public Uploader(MeasurementClient client) {
        super(client);
    }

    public void uploadPendingEvents() {
        String url = app.appConfig.settings.getString("upload_url", null);
        if (url == null) {
            return;
        }
        SQLiteDatabase database = client.eventStore.getDatabase();
        JSONArray events = new JSONArray();
        // Tracks the highest rowid read, so the delete later covers only rows included in this
        // request.
        long lastRow = 0;
        try {
            try (Cursor cursor = database.rawQuery("SELECT rowid, name, elapsed_time FROM raw_events ORDER BY rowid", null)) {
                while (cursor.moveToNext()) {
                    lastRow = cursor.getLong(0);
                    events.put(new JSONObject().put("name", cursor.getString(1)).put("elapsed_time", cursor.getLong(2)));
                }
            }
            if (events.length() == 0) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // With doOutput set, HttpURLConnection switches the default GET to POST when the
            // output stream is opened.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(events.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, 404 fails, and -1
            // for an unreadable reply gives 0 and fails; unsent rows stay for the next call.
            if (status / 100 != 2) {
                app.logger.warningLogger.logValue(status, "Upload failed, status");
                return;
            }
            // Rows inserted after the query get higher rowids and survive the delete, to go in the
            // next upload.
            database.delete("raw_events", "rowid <= ?", new String[]{String.valueOf(lastRow)});
        } catch (IOException | JSONException e) {
            app.logger.errorLogger.logValue(e, "Upload failed");
        }
    }
}
