/*
 * Wraps one SupportWidget as a command's target; the reference never changes.
 */
package widget;

/**
 * The widget a command goes to.
 */
public final class WidgetOwner {
    public final SupportWidget widget;

    public WidgetOwner(SupportWidget widget) {
        this.widget = widget;
    }
}
