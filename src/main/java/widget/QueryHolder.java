/*
 * Immutable carrier of a SupportWidget, a query string and a boxed back-button flag; unlike
 * NewsArgs, the flag may be null.
 */
package widget;

/**
 * Arguments of the commands that take a text: a flow, question, article, collection or search term.
 */
public final class QueryHolder {
    public final SupportWidget widget;
    public final String query;
    public final Boolean showBackButton;

    public QueryHolder(SupportWidget widget, String query, Boolean showBackButton) {
        this.widget = widget;
        this.query = query;
        this.showBackButton = showBackButton;
    }
}
