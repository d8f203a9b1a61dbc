package com.evernote.messaging;

import app.message.Message2;

/**
 * Receives either the error or the sent message together with its id.
 */
public interface MessageSendListener {
    void onMessageSendFailed(Exception e);

    void onMessageSendComplete(long newMessageId, Message2 message);
}
