package shareview;

/**
 * The note share screen as its share channel handler sees it: the shared note, whether the screen
 * is still up, and its loading indicator.
 */
public interface ShareNoteView {

    String getNoteGuid();

    String getNoteStoreUrl();

    boolean isBusinessNote();

    boolean isActive();

    void showLoading();

    void hideLoading();
}
