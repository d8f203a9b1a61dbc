/*
 * Answers an editor paste request by asking the bridge's clipboard to paste, as plain text only
 * when the request sets "plain" and the composer is the Uno editor.
 */
package com.evernote.note.composer.richtext.jsexec;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import org.json.JSONObject;

class PasteRequestHandler implements NoteEditorBridge.NotificationHandler {
    final NoteEditorBridge bridge;

    PasteRequestHandler(NoteEditorBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void handle(JSONObject arg) throws Exception {
        bridge.clipboard.pasteClipboardContent(arg.optBoolean("plain") && ((RichTextComposerCe) bridge.composer).isUnoEditor(), new PasteResultCallback(this, arg));
    }
}
