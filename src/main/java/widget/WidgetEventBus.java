/*
 * A process-wide singleton queue for widget messages. post appends and take copies then clears,
 * both under the instance lock, so a message posted between the copy and the clear can't be lost.
 */
package widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues widget messages until the bridge takes them.
 */
public final class WidgetEventBus {
    private static final WidgetEventBus INSTANCE = new WidgetEventBus();
    private final List<WidgetMessage> queue = new ArrayList<>();

    public static WidgetEventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void post(WidgetMessage message) {
        queue.add(message);
    }

    /**
     * Returns the queued messages and empties the queue.
     */
    public synchronized List<WidgetMessage> take() {
        List<WidgetMessage> messages = new ArrayList<>(queue);
        queue.clear();
        return messages;
    }
}
