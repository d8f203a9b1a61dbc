package com.evernote.ui.helper;

/**
 * What a note list shows: NoteCursorList queries its uri, when set, in place of the list's own,
 * with its selection as the where clause.
 */
public interface ListFilter {
    String getUri();

    String getSelection();
}
