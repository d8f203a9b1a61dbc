package com.evernote.note.composer.richtext;

/**
 * Find in a note through the editor's own search, with a compare mode for version history.
 */
public interface FindController {

    void find(String query);

    void clear();

    void setCompareMode(boolean isCompareMode);

    void setFindResultListener(FindResultListener listener);

    /** Hears of the active match and the number of matches. */
    interface FindResultListener {
        void onFindResult(int activeMatch, int matchCount);
    }
}
