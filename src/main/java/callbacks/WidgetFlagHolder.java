/*
 * Immutable pair of a SupportWidget and an int flag, both fixed at construction and read through
 * public final fields.
 */
package callbacks;

import widget.SupportWidget;

/**
 * Kind 22: the widget and the flag sent to it as the event code.
 */
public final class WidgetFlagHolder {
    public final SupportWidget widget;
    public final int flag;

    public WidgetFlagHolder(SupportWidget widget, int flag) {
        this.widget = widget;
        this.flag = flag;
    }
}
