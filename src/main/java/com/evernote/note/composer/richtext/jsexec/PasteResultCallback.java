/*
 * Carries the paste request handler and the original request JSON, and is given to the clipboard
 * as the paste callback.
 */
package com.evernote.note.composer.richtext.jsexec;

import org.json.JSONObject;

class PasteResultCallback implements ClipboardHandler.ClipboardCallback {
    final PasteRequestHandler requestHandler;
    final JSONObject object;

    PasteResultCallback(PasteRequestHandler requestHandler, final JSONObject object) {
        this.requestHandler = requestHandler;
        this.object = object;
    }
}
