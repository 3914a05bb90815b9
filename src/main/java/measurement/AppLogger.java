/*
 * Wraps android.util.Log with one Level per priority, each writing under the tag "Measurement"; as
 * a Component it must be initialized before MeasurementApp.ensureInitialized accepts it.
 */
package measurement;

import android.util.Log;

/**
 * The measurement log, one writer a level.
 */
public final class AppLogger extends Component {
    public final Level errorLogger = new Level(Log.ERROR);
    public final Level warningLogger = new Level(Log.WARN);
    public final Level infoLogger = new Level(Log.INFO);
    public final Level debugLogger = new Level(Log.DEBUG);
    public final Level verboseLogger = new Level(Log.VERBOSE);

    public AppLogger(MeasurementApp app) {
        super(app);
    }

    public static final class Level {
        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "Measurement", message);
        }

        /**
         * Appends the value after a comma, e.g. logValue(404, "Upload failed, status") prints
         * "Upload failed, status, 404".
         */
        public void logValue(Object value, String message) {
            log(message + ", " + value);
        }

        /**
         * Values are joined in the order given: message, first, second.
         */
        public void logValues(String message, Object first, Object second) {
            log(message + ", " + first + ", " + second);
        }
    }
}
