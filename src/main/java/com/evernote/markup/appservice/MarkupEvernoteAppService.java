/*
 * Abstract bound service that returns one Binder stub from onBind. Each incoming call on the stub
 * goes to the matching abstract hook, so subclasses supply only the hook bodies.
 */
package com.evernote.markup.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class MarkupEvernoteAppService extends Service {
    /**
     * One stub per service instance, returned to every client that binds.
     */
    private final MarkupAppInterface.Stub binder = new MarkupAppInterface.Stub() {

        public void start(String tag) throws RemoteException {
            MarkupEvernoteAppService.this.onStart(tag);
        }

        public void stop(String tag) throws RemoteException {
            MarkupEvernoteAppService.this.onStop(tag);
        }

        @Override
        public void trackEvent(String key, String value1, String value2) {
            MarkupEvernoteAppService.this.trackEvent(key, value1, value2);
        }

        @Override
        public void trackEventWithValue(String key, String value1, String value2, long value3) {
            MarkupEvernoteAppService.this.trackEventWithValue(key, value1, value2, value3);
        }

        @Override
        public void trackView(String key) {
            MarkupEvernoteAppService.this.trackView(key);
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder; the Intent is not inspected.
        return binder;
    }

    protected abstract void onStart(String tag);

    protected abstract void onStop(String tag);

    protected abstract void trackEvent(String key, String value1, String value2);

    protected abstract void trackEventWithValue(String key, String value1, String value2, long value3);

    protected abstract void trackView(String key);
}
