/*
 * Immutable pair of a SupportWidget and a string id, fixed at construction.
 */
package widget;

/**
 * A checklist or conversation id for the widget.
 */
public final class ChecklistHolder {
    public final SupportWidget widget;
    public final String id;

    public ChecklistHolder(SupportWidget widget, String id) {
        this.widget = widget;
        this.id = id;
    }
}
