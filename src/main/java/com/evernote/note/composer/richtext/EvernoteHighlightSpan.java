package com.evernote.note.composer.richtext;

import android.text.style.BackgroundColorSpan;

/**
 * A background colour written back to the note as a highlight ("-evernote-highlight:true").
 */
public class EvernoteHighlightSpan extends BackgroundColorSpan {

    public EvernoteHighlightSpan(int color) {
        super(color);
    }
}
