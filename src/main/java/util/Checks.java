/*
 * Null guard that returns its argument, so it can be used inline, e.g.
 * Checks.requireValid(x).toString().
 */
package util;

public final class Checks {
    private Checks() {
    }

    /**
     * Returns the value, or throws NullPointerException when it is null.
     */
    public static <T> T requireValid(T value) {
        if (value == null) {
            throw new NullPointerException("Required value was null");
        }
        return value;
    }
}
