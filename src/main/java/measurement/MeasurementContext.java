/*
 * A ContextWrapper that forwards every call to the app Context it was built with.
 */
package measurement;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The Android Context the upload client works in.
 */
public final class MeasurementContext extends ContextWrapper {
    public MeasurementContext(Context base) {
        super(base);
    }
}
