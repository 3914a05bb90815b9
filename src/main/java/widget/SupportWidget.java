/*
 * Keeps the last-constructed widget and its bridge in static fields, plus the messages and event
 * code it displays; onError only logs.
 */
package widget;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import messaging.WidgetBridge;

/**
 * The support widget. Creating one starts it: it becomes the active instance, its config becomes
 * WidgetConfig.instance, and it gets the bridge that delivers commands to it. It holds what it
 * shows: the messages delivered to it and the last event code.
 */
public final class SupportWidget {
    public static SupportWidget activeInstance;
    public static WidgetBridge bridge;
    public final List<WidgetMessage> messages = new ArrayList<>();
    public int lastEvent;

    public SupportWidget(WidgetConfig config) {
        // Each new widget replaces the static config, instance and bridge, so the latest one wins
        // and older bridges keep pointing at their own widget.
        WidgetConfig.instance = config;
        activeInstance = this;
        bridge = new WidgetBridge(this);
    }

    public static SupportWidget getCurrent() {
        return activeInstance;
    }

    public static void onError() {
        Log.e("SupportWidget", "Widget command failed");
    }
}
