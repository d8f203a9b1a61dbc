package com.evernote.messaging;

import messagedata.Message;

/**
 * Receives either the error or the loaded message together with a long value.
 */
public interface MessageSendListener {
    void onError(Exception e);

    void onMessageLoaded(long l, Message message);
}
