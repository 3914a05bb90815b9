package callbacks;

/**
 * A callback handed to the upload client's startup. DispatchRunnable only takes it as a parameter.
 */
public interface TaskCallback {
}
