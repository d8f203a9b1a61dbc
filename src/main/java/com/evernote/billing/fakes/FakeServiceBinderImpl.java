/*
 * Intercepts binding to the Google billing service: for that action it reports a connection with a
 * null component and binder on the main thread and returns true. Every other intent is bound
 * through the real Context.
 */
package com.evernote.billing.fakes;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.evernote.ServiceBinder;

public class FakeServiceBinderImpl implements ServiceBinder {

    private Handler mHandler;

    public FakeServiceBinderImpl() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean bindService(Context context, Intent intent, final ServiceConnection conn, int flags) {
        if ("com.android.vending.billing.InAppBillingService.BIND".equals(intent.getAction())) {
            // Posting to the main looper delivers the callback after bindService returns, as a
            // real binding would.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    conn.onServiceConnected(null, null);
                }
            });
            return true;
        } else {
            return context.bindService(intent, conn, flags);
        }
    }
}
