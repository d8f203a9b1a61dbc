/*
 * Broadcast receiver that counts down the given latch once for each sync-done or metadata-done
 * broadcast, releasing any thread waiting on that latch. Other actions are ignored, and an intent
 * with no action makes requireNonNull throw.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

class SyncDoneReceiver extends BroadcastReceiver {

    final CountDownLatch latch;

    SyncDoneReceiver(ContractNoUiActivity contractNoUiActivity, CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Objects.requireNonNull(action);
        if (action.equals("com.obnevio.action.SYNC_DONE") || action.equals("com.obnevio.action.METADATA_DONE")) {
            this.latch.countDown();
            ContractNoUiActivity.LOGGER.debug("ContractNoUiActivity: delayedNoteAction sync wait ended for action: " + intent.getAction(), null);
        }
    }
}
