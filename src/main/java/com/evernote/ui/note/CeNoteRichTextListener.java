package com.evernote.ui.note;

/**
 * Asked by the web-editor composer when the user taps the note in view mode; true means the tap
 * was handled (opened elsewhere) and the note stays in view mode.
 */
public interface CeNoteRichTextListener {
    boolean onEditClick();
}
