/*
 * Robolectric tests that run DispatchRunnable jobs on the main Looper and check what each kind
 * does to its target. Kind 0 prunes an expired app set ID, kind 1 makes a compose view resend its
 * last event, and kind 10 runs a Worker into its future. WakeLockWrapper timeouts are driven by
 * advancing the main Looper clock. The post helper idles the Looper, so each job has finished
 * before the assertions read its effects.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.compose.ui.platform.AndroidComposeView;
import androidx.work.Worker;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import wakelock.WakeLockWrapper;

@RunWith(RobolectricTestRunner.class)
public class SmallJobsTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
        // idle runs the posted runnable and whatever it queues for now on the main Looper, which
        // makes post synchronous for the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores an app set ID last used at lastUsed (none when null), runs kind 0, and says whether the ID is kept. */
    private boolean appSetIdKept(Long lastUsed) {
        SharedPreferences preferences = AppSetIdStore.getPreferences(context);
        // clear() drops keys left by an earlier call, because one test calls this helper three
        // times on the same preferences.
        SharedPreferences.Editor editor = preferences.edit().clear().putString("app_set_id", "id");
        if (lastUsed != null) {
            editor.putLong("app_set_id_last_used_time", lastUsed);
        }
        // commit writes synchronously, so the job posted next reads these values.
        editor.commit();
        post(new DispatchRunnable(new AppSetIdStore(context), 0));
        // The timestamp must survive exactly when one was stored and the ID was kept, so pruning
        // removes both keys together and never writes a timestamp.
        assertEquals(lastUsed != null && preferences.contains("app_set_id"), preferences.contains("app_set_id_last_used_time"));
        return preferences.contains("app_set_id");
    }

    @Test
    public void appSetIdExpiresAfter390Days() {
        // 391 days is past the 390-day limit, so the ID goes; 389 days is within it; with no
        // timestamp stored the ID is kept. Exactly 390 days is not tested.
        assertFalse(appSetIdKept(System.currentTimeMillis() - 391 * DAY));
        assertTrue(appSetIdKept(System.currentTimeMillis() - 389 * DAY));
        assertTrue(appSetIdKept(null));
    }

    private static MotionEvent event(int toolType, int source, int action) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        // One pointer with zero down and event times, no meta or button state, precision 1 and
        // flags 0; only the tool type, source and action vary.
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()}, 0, 0, 1, 1, 0, 0, source, 0);
    }

    @Test
    public void composeViewResendsItsLastEvent() {
        AndroidComposeView view = new AndroidComposeView(context);
        List<String> received = new ArrayList<>();
        view.setOnHoverListener((v, e) -> received.add("hover " + e.getActionMasked() + " at " + e.getEventTime()));
        view.setOnTouchListener((v, e) -> received.add("touch " + e.getActionMasked() + " at " + e.getEventTime()));
        // Each resent copy takes this value as its event time, which is why every expected entry
        // ends "at 1234".
        view.relayoutTime = 1234;
        // Four last events are tried in turn; only the mouse hover enter and the finger down lead
        // to a dispatched event.
        view.previousMotionEvent = event(MotionEvent.TOOL_TYPE_MOUSE, InputDevice.SOURCE_MOUSE, MotionEvent.ACTION_HOVER_ENTER);
        post(new DispatchRunnable(view, 1));
        view.previousMotionEvent = event(MotionEvent.TOOL_TYPE_FINGER, InputDevice.SOURCE_TOUCHSCREEN, MotionEvent.ACTION_DOWN);
        post(new DispatchRunnable(view, 1));
        view.previousMotionEvent = event(MotionEvent.TOOL_TYPE_MOUSE, InputDevice.SOURCE_MOUSE, MotionEvent.ACTION_HOVER_EXIT);
        post(new DispatchRunnable(view, 1));
        view.previousMotionEvent = event(MotionEvent.TOOL_TYPE_FINGER, InputDevice.SOURCE_TOUCHSCREEN, MotionEvent.ACTION_UP);
        post(new DispatchRunnable(view, 1));
        // 7 is ACTION_HOVER_MOVE and 2 is ACTION_MOVE, so hover enter is resent as a hover move
        // and down as a move, while hover exit and up send nothing.
        assertEquals(List.of("hover 7 at 1234", "touch 2 at 1234"), received);
    }

    @Test
    public void workerHandsItsResultOrFailureToItsFuture() throws Exception {
        // An anonymous subclass needs no constructor arguments because the Worker stub has a
        // no-argument constructor.
        Worker worker = new Worker() {
            @Override
            public Object doWork() {
                return "done";
            }
        };
        post(new DispatchRunnable(worker, 10));
        assertEquals("done", worker.mFuture.get());
        Worker failing = new Worker() {
            @Override
            public Object doWork() {
                throw new AssertionError("broken");
            }
        };
        post(new DispatchRunnable(failing, 10));
        // The AssertionError thrown in doWork reaches the future as its failure, and get() wraps
        // it in an ExecutionException whose cause still carries "broken".
        assertEquals("broken", assertThrows(ExecutionException.class, failing.mFuture::get).getCause().getMessage());
    }

    @Test
    public void wakeLockIsForceReleasedOnTimeout() {
        WakeLockWrapper wrapper = new WakeLockWrapper(context, "test:lock");
        // A 1000 ms timeout: after 999 ms of Looper time the lock is still held, and the final 1
        // ms releases it and logs the force-release line under the WakeLock tag.
        wrapper.acquire(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(wrapper.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(wrapper.isHeld());
        assertEquals("test:lock ** IS FORCE-RELEASED ON TIMEOUT **", ShadowLog.getLogsForTag("WakeLock").get(0).msg);
    }

    @Test
    public void wakeLockHeldTwiceKeepsOneHoldAfterTheFirstTimeout() {
        WakeLockWrapper wrapper = new WakeLockWrapper(context, "test:lock");
        wrapper.acquire(1000);
        // Two holds with timeouts of 1000 and 5000 ms from the same start. At 1000 ms one hold is
        // dropped and state counts 1; 4000 ms later, at 5000 ms in total, the second one expires.
        wrapper.acquire(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(wrapper.isHeld());
        assertEquals(1, wrapper.state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertFalse(wrapper.isHeld());
    }
}
