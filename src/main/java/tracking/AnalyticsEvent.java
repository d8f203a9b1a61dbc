/*
 * Holds one immutable analytics event whose four values the tracker reads.
 */
package tracking;

/**
 * One markup analytics event: category, action, label and a count or duration.
 */
public class AnalyticsEvent {
    private final String category;
    private final String action;
    private final String label;
    private final long value;

    public AnalyticsEvent(String category, String action, String label, long value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Joins the values with slashes: category "markup", action "save", label "pdf" and value 3
        // give "markup/save/pdf/3".
        return category + "/" + action + "/" + label + "/" + value;
    }
}
