package com.evernote.note.composer.richtext;

/**
 * Find in page over the web editor: search, step through and clear matches.
 */
public interface FindHelper {

    void findAll(String text);

    void findNext(boolean forward);

    void clearMatches();

    void setFindListener(FindListener listener);

    /** Hears of the active match and the count, as WebView reports them. */
    interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }
}
