package com.evernote.note.composer.richtext.jsexec;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;

import logging.Logger2;

public class ConsoleLogChromeClient extends WebChromeClient {
    protected static final Logger2 LOG = new Logger2("Javascript", null);

    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
        int priority;
        // map console levels to Android log priorities
        switch (consoleMessage.messageLevel()) {
            case DEBUG:
                // The values follow android.util.Log: DEBUG is 3, INFO 4, WARN 5, ERROR 6. Log and
                // tip messages fall to INFO.
                priority = 3;
                break;
            case ERROR:
                priority = 6;
                break;
            case WARNING:
                priority = 5;
                break;
            default:
                priority = 4;
                break;
        }
        LOG.log(priority, consoleMessage.message(), null);
        // Returning true marks the message as handled by this client.
        return true;
    }
}
