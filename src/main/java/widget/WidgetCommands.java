/*
 * Holds one global switch for the widget commands; the private constructor prevents instances.
 */
package widget;

/**
 * While disabled is true, the widget commands send nothing. Nothing in this project sets it.
 */
public final class WidgetCommands {
    public static boolean disabled;

    private WidgetCommands() {
    }
}
