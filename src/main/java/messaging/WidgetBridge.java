/*
 * Delivers queued messages and an event code to one SupportWidget.
 */
package messaging;

import widget.SupportWidget;
import widget.WidgetEventBus;

/**
 * Carries commands to the widget.
 */
public final class WidgetBridge {
    private final SupportWidget widget;

    public WidgetBridge(SupportWidget widget) {
        this.widget = widget;
    }

    /**
     * Hands the queued messages and the event code to the widget.
     */
    public void sendEvent(int event) {
        // Messages are appended, never replaced, and added before the event code is set.
        widget.messages.addAll(WidgetEventBus.getInstance().take());
        widget.lastEvent = event;
    }
}
