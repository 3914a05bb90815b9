/*
 * Immutable pair of a SupportWidget and a primitive back-button flag, which cannot be null.
 */
package widget;

/**
 * Arguments of the news and checklists commands.
 */
public final class NewsArgs {
    public final SupportWidget widget;
    public final boolean showBackButton;

    public NewsArgs(SupportWidget widget, boolean showBackButton) {
        this.widget = widget;
        this.showBackButton = showBackButton;
    }
}
