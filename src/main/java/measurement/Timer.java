package measurement;

/**
 * A timer of the background tracker; cancel() is java.util.Timer's.
 */
public class Timer extends java.util.Timer {
}
