/*
 * Pairs a command name with its JSON payload; the fields are final but the JSONObject stays
 * mutable.
 */
package widget;

import org.json.JSONObject;

/**
 * One command for the widget: its name and payload.
 */
public final class WidgetMessage {
    public final String name;
    public final JSONObject payload;

    public WidgetMessage(String name, JSONObject payload) {
        this.name = name;
        this.payload = payload;
    }
}
