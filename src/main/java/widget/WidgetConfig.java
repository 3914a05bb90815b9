/*
 * Carries whether the support widget is enabled; the constructor never sets the static instance.
 */
package widget;

/**
 * The support widget's configuration. instance is the config of the started widget.
 */
public final class WidgetConfig {
    public static WidgetConfig instance;
    public boolean enabled;

    public WidgetConfig(boolean enabled) {
        this.enabled = enabled;
    }
}
