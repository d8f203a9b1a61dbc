/*
 * Forwards JavaScript console output from a WebView to the app logger under the tag "Javascript".
 * ConsoleMessage levels DEBUG, ERROR and WARNING map to the matching android.util.Log priorities,
 * and every other level maps to INFO.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.util.Log;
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
                // Log and tip messages fall to INFO.
                priority = Log.DEBUG;
                break;
            case ERROR:
                priority = Log.ERROR;
                break;
            case WARNING:
                priority = Log.WARN;
                break;
            default:
                priority = Log.INFO;
                break;
        }
        LOG.log(priority, consoleMessage.message(), null);
        // Returning true marks the console message as handled by this client.
        return true;
    }
}
