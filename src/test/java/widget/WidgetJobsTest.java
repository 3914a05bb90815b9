/*
 * Robolectric tests for the widget command kinds 12 to 28 and the periodic checker kinds 99 and
 * -1, all dispatched on the main Looper. A command that passes its guards adds exactly one
 * WidgetMessage to widget.messages and sets lastEvent to 1. Four global guards each block
 * delivery, and bad arguments end in one log line under the SupportWidget tag. The widget statics
 * are shared across tests, so startWidget resets them before each test and before each guard case.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;
import callbacks.WidgetFlagHolder;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import measurement.PeriodicChecker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import tasks.TaskHolder;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private SupportWidget widget;

    @Before
    public void startWidget() {
        WidgetCommands.disabled = false;
        // take() drains messages left in the singleton bus by earlier tests.
        WidgetEventBus.getInstance().take();
        ShadowLog.clear();
        // Later steps rely on WidgetConfig.instance being non-null after this, although the
        // WidgetConfig constructor never sets it.
        widget = new SupportWidget(new WidgetConfig(true));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachCommandReachesTheWidget() {
        // Each row holds the kind, its argument holder, the expected message name and the expected
        // payload. hideBackButton is always the opposite of the holder's boolean, holders without
        // one give false, and an empty flow leaves its key out.
        Object[][] commands = {
            {12, new OutboundHolder(widget, true, "n1"), "open-news-article", "{\"hideBackButton\":false,\"id\":\"n1\"}"},
            {13, new QueryHolder(widget, "f1", false), "start-feedbackflow", "{\"flow\":\"f1\",\"hideBackButton\":true}"},
            {13, new QueryHolder(widget, "", true), "start-feedbackflow", "{\"hideBackButton\":false}"},
            {14, new TaskHolder(widget, true), "open-helpcenter", "{\"hideBackButton\":false}"},
            {15, new QueryHolder(widget, "why", true), "ask-ai", "{\"hideBackButton\":false,\"question\":\"why\"}"},
            {16, new QueryHolder(widget, "a1", false), "open-help-article", "{\"hideBackButton\":true,\"articleId\":\"a1\"}"},
            {17, new QueryHolder(widget, "c1", true), "open-help-collection", "{\"hideBackButton\":false,\"collectionId\":\"c1\"}"},
            {18, new QueryHolder(widget, "t1", true), "open-helpcenter-search", "{\"hideBackButton\":false,\"term\":\"t1\"}"},
            {19, new WidgetOwner(widget), "open-conversations", "{\"hideBackButton\":false}"},
            {20, new NewsArgs(widget, false), "open-feature-requests", "{\"hideBackButton\":true}"},
            {21, new ChecklistHolder(widget, "s1"), "open-conversation", "{\"hideBackButton\":false,\"shareToken\":\"s1\"}"},
            {23, new NewsArgs(widget, true), "open-checklists", "{\"hideBackButton\":false}"},
            {24, new ChecklistHolder(widget, "k1"), "open-checklist", "{\"hideBackButton\":false,\"id\":\"k1\"}"},
            {25, new OutboundHolder(widget, false, "o1"), "start-checklist", "{\"hideBackButton\":true,\"outboundId\":\"o1\"}"},
            {26, new NewsArgs(widget, false), "open-news", "{\"hideBackButton\":true}"},
            {27, new OutboundHolder(widget, true, "b1"), "start-bot", "{\"hideBackButton\":false,\"botId\":\"b1\"}"},
        };
        for (Object[] command : commands) {
            widget.messages.clear();
            // Both are reset on every row, so each row must add exactly one message and set
            // lastEvent to 1 again.
            widget.lastEvent = 0;
            post(new DispatchRunnable(command[1], (Integer) command[0]));
            assertEquals("kind " + command[0], 1, widget.messages.size());
            assertEquals(command[2], widget.messages.get(0).name);
            // The payload is compared as a string, so key insertion order counts:
            // open-news-article puts hideBackButton before id, while start-feedbackflow puts flow
            // first.
            assertEquals(command[3], widget.messages.get(0).payload.toString());
            assertEquals(1, widget.lastEvent);
        }
        widget.messages.clear();
        // Kind 22 sends no message and copies the holder's value into lastEvent, 7 here.
        post(new DispatchRunnable(new WidgetFlagHolder(widget, 7), 22));
        assertTrue(widget.messages.isEmpty());
        assertEquals(7, widget.lastEvent);
    }

    @Test
    public void guardsDeliverNothing() {
        // Each guard alone must stop delivery, and each is tried with kind 23 and kind 15.
        Runnable[] guards = {
            () -> WidgetCommands.disabled = true,
            () -> WidgetConfig.instance.enabled = false,
            () -> SupportWidget.activeInstance = null,
            () -> SupportWidget.bridge = null,
        };
        for (Runnable guard : guards) {
            for (int kind : new int[]{23, 15}) {
                // Called again per case, so only the current guard is in force.
                startWidget();
                guard.run();
                post(new DispatchRunnable(kind == 23 ? new NewsArgs(widget, true) : new QueryHolder(widget, "q", true), kind));
                assertTrue(widget.messages.isEmpty());
                assertEquals(0, widget.lastEvent);
            }
        }
    }

    @Test
    public void badArgumentsEndInOnError() {
        // A null query for kind 13 and the string "yes" where kind 14 otherwise takes a boolean
        // each log one line and send nothing.
        post(new DispatchRunnable(new QueryHolder(widget, null, true), 13));
        post(new DispatchRunnable(new TaskHolder(widget, "yes"), 14));
        assertTrue(widget.messages.isEmpty());
        assertEquals(2, ShadowLog.getLogsForTag("SupportWidget").size());
    }

    @Test
    public void kind28ClearsThePendingFlag() {
        PendingFlag pending = new PendingFlag();
        pending.flag.set(true);
        // Kind 28 clears the flag held in the TaskHolder; the null second argument is not used for
        // it.
        post(new DispatchRunnable(new TaskHolder(pending, null), 28));
        assertFalse(pending.flag.get());
    }

    @Test
    public void periodicCheckRunsPendingTasksEveryThreeSeconds() throws InterruptedException {
        PeriodicChecker checker = new PeriodicChecker(new Handler(Looper.getMainLooper()));
        CountDownLatch first = new CountDownLatch(1);
        checker.tasks.add(first::countDown);
        post(new DispatchRunnable(checker, 99));
        // Tasks run off the main thread, so the test waits on the latch in real time, not Looper
        // time.
        assertTrue(first.await(5, TimeUnit.SECONDS));
        CountDownLatch second = new CountDownLatch(1);
        checker.tasks.add(second::countDown);
        // Three seconds of main Looper time bring the next check, which runs the task added since.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(second.await(5, TimeUnit.SECONDS));
        // Locked on the same list WidgetFetchTask locks, so the check can't overlap a removal.
        synchronized (checker.tasks) {
            assertTrue(checker.tasks.isEmpty());
        }
    }

    @Test
    public void periodicCheckLeavesTasksWhileTheWidgetIsDisabled() {
        // With the widget disabled, kind -1 leaves the task in place even after the 3 s interval
        // has passed.
        WidgetConfig.instance.enabled = false;
        PeriodicChecker checker = new PeriodicChecker(new Handler(Looper.getMainLooper()));
        checker.tasks.add(() -> { });
        post(new DispatchRunnable(checker, -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, checker.tasks.size());
    }
}
