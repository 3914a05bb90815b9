/*
 * Stand-in for Compose's AndroidComposeView, which is not on Maven Central. Its members carry the
 * names of Compose's own. It keeps the last motion event and resends copies of it to itself, and
 * nothing more.
 */
package androidx.compose.ui.platform;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class AndroidComposeView extends View {
    /** The last motion event, kept for resending. */
    public MotionEvent previousMotionEvent;
    /** The event time given to resent events. */
    public long relayoutTime;

    public AndroidComposeView(Context context) {
        super(context);
    }

    /**
     * Dispatches a copy of event with the given action and time to this view: hover actions as a
     * generic motion event, others as a touch event. The copy is recycled afterwards.
     */
    public void sendSimulatedEvent(MotionEvent event, int action, long eventTime, boolean forceHover) {
        int pointerCount = event.getPointerCount();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, properties[i]);
            coords[i] = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, coords[i]);
        }
        MotionEvent copy = MotionEvent.obtain(event.getDownTime(), eventTime, action, pointerCount, properties, coords,
                event.getMetaState(), event.getButtonState(), event.getXPrecision(), event.getYPrecision(),
                event.getDeviceId(), event.getEdgeFlags(), event.getSource(), event.getFlags());
        if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE
                || action == MotionEvent.ACTION_HOVER_EXIT) {
            dispatchGenericMotionEvent(copy);
        } else {
            dispatchTouchEvent(copy);
        }
        copy.recycle();
    }
}
