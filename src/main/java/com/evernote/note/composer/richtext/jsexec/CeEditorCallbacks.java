package com.evernote.note.composer.richtext.jsexec;

/**
 * What the editor bridge calls back on its composer directly (the rest goes through events).
 */
public interface CeEditorCallbacks {
    void setCEVersion(String version);
}
