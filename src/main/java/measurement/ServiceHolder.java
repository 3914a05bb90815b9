/*
 * Immutable carrier of a SessionTracker and two times, elapsed and timestamp, fixed at
 * construction; nothing here converts between them.
 */
package measurement;

/**
 * Kind 6: the session tracker and the time the app went to the background.
 */
public final class ServiceHolder {
    public final SessionTracker sessionTracker;
    public final long elapsed;
    public final long timestamp;

    public ServiceHolder(SessionTracker sessionTracker, long elapsed, long timestamp) {
        this.sessionTracker = sessionTracker;
        this.elapsed = elapsed;
        this.timestamp = timestamp;
    }
}
