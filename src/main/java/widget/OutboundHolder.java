/*
 * Immutable carrier of a SupportWidget, a primitive back-button flag and an outbound id string,
 * all fixed at construction.
 */
package widget;

/**
 * Arguments of the commands that open a news article or start a checklist or bot.
 */
public final class OutboundHolder {
    public final SupportWidget widget;
    public final boolean showBackButton;
    public final String outboundId;

    public OutboundHolder(SupportWidget widget, boolean showBackButton, String outboundId) {
        this.widget = widget;
        this.showBackButton = showBackButton;
        this.outboundId = outboundId;
    }
}
