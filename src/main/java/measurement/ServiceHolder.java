package measurement;

/**
 * Kind 6: the session tracker and the time the app went to the background.
 */
public final class ServiceHolder {
    public final SessionTracker wrapper;
    public final long elapsed;
    public final long timestamp;

    public ServiceHolder(SessionTracker wrapper, long elapsed, long timestamp) {
        this.wrapper = wrapper;
        this.elapsed = elapsed;
        this.timestamp = timestamp;
    }
}
