package enml;

/**
 * What the HTML editor page shows beside the note: the hint of its empty editable area and the
 * area's title, and the page's callbacks.
 */
public class EditorOptions {
    public final String placeholder;
    public final String title;
    public EditorCallbacks callbacks;

    public EditorOptions(String placeholder, String title) {
        this.placeholder = placeholder;
        this.title = title;
    }
}
