package com.evernote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Test host: Robolectric hands an ordered broadcast's result to its receiver on the sender's thread and delivers it
 * later on the receiver's, so a plain delivery of the same intent to the same receiver in between (NoteSyncManager
 * sends SYNC_DONE both ways) puts its own result there, finished by the time the ordered delivery runs, and Robolectric
 * then finishes it a second time ("Broadcast already finished"). On a device each delivery has its own result: the
 * receiver still gets the intent, and a result that is already finished is not finished again.
 */
@Implements(BroadcastReceiver.class)
public class ShadowOrderedReceiver extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        BroadcastReceiver.PendingResult handed = real.getPendingResult();
        if (handed != null && Shadow.<ShadowBroadcastPendingResult>extract(handed).getFuture().isDone()) {
            real.setPendingResult(null);
        }
        super.onReceive(context, intent, abort);
    }
}
