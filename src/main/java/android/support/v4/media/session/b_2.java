package android.support.v4.media.session;

/**
 * While a is true, the widget commands send nothing. Nothing in this project sets it.
 */
public final class b_2 {
    public static boolean a;

    private b_2() {
    }
}
