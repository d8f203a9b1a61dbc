/*
 * Implements the service hooks. start and stop go to a PinLockHandler, and stop also adds a
 * camera-process bonus grace period through PinLockHelper. The three tracking calls forward to
 * Tracker2.
 */
package com.evernote.markup.appservice;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;
import logging.Logger2;

public class MarkupAppService extends MarkupEvernoteAppService {
    protected static final Logger2 LOG = new Logger2("MarkupAppService", null);

    private PinLockHandler pinLockHandler = new PinLockHandler();

    @Override protected void onStart(String tag){
        pinLockHandler.onStart(this, tag, true);
    }

    @Override protected void onStop(String tag){
        pinLockHandler.onStop(tag, true);
        // Runs after pinLockHandler.onStop for the same tag.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
    }

    @Override
    protected void trackEvent(String key, String value1, String value2) {
        try {
            // Any exception from Tracker2 is logged and swallowed, so it never reaches the Binder
            // reply or the client.
            Tracker2.trackEvent(key, value1, value2);
        } catch (Exception e) {
            LOG.error("TrackerService:", e);
        }
    }

    @Override
    protected void trackEventWithValue(String key, String value1, String value2, long value3) {
        try {
            Tracker2.trackEventWithValue(key, value1, value2, value3);
        } catch (Exception e) {
            LOG.error("TrackerService:", e);
        }
    }

    @Override
    protected void trackView(String key) {
        try {
            Tracker2.trackView(key);
        } catch (Exception e) {
            LOG.error("TrackerService:", e);
        }
    }

}
