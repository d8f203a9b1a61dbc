/*
 * Result callback that reloads the message list after a WebSocketDb write, on failure as well as
 * on success, so the list is re-read whatever the outcome.
 */
package com.evernote.sharing.profile;

import com.obnevio.websocket.db.WebSocketDb;

class MyMessageRefreshCallback implements WebSocketDb.ResultCallback {
    final MyMessageController controller;

    MyMessageRefreshCallback(MyMessageController myMessageController) {
        this.controller = myMessageController;
    }

    @Override
    public void onSuccess() {
        this.controller.loadMessages();
    }

    @Override
    public void onFailure() {
        this.controller.loadMessages();
    }
}
