/*
 * Base activity that warns about the SD card with dialogs 829 and 826. onResume registers a
 * receiver and shows one of them based on the card's current status; onPause unregisters the
 * receiver and removes both dialogs. Receiver events show or remove them while the activity is in
 * front. When the account has valid credentials, a task runs 3000 ms after creation. The search
 * key opens SearchActivity.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evernote.Evernote;
import com.evernote.ui.helper.LooperHolder;
import com.evernote.ui.pinlock.LockableActivity;
import com.obnevio.oldEverTask.R;
import logging.Logger2;
import app.provider.uri.SdCardManager;

public class EvernoteActivity extends LockableActivity {

    protected static final Logger2 LOGGER = Logger2.create(EvernoteActivity.class);

    private Activity activity;

    /**
     * Bound to LooperHolder's looper, so posted tasks run on that looper's thread.
     */
    private Handler handler = new Handler(LooperHolder.getLooper());

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int initState = Evernote.sInitState;
        synchronized (Evernote.class) {
        }

        if (getAccount().hasValidCredentials()) {
            LOGGER.debug("Starting process launch sync operation", null);
            // Posted only when the account has valid credentials, and run 3000 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getApplicationContext();
                }
            }, 3000);
        }

        // Stored for use as the context of the search intent.
        activity = this;
    }

    @Override
    protected void onDestroy() {
        LOGGER.info("onDestroy", null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(sdCardReceiver);
        } catch (Exception e) {
            // the receiver may not be registered
        }
        // Both dialogs are removed while paused; onResume checks the status again and shows
        // whichever still applies.
        betterRemoveDialog(829);
        betterRemoveDialog(826);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdCardManager.registerMountReceiver(this, sdCardReceiver);
        String status = SdCardManager.getSdCardStatus(this);
        // A null status shows nothing. The checking message shows 829; any other non-null status
        // removes 829 and shows 826.
        if (status != null) {
            if (status.equals(getString(R.string.checking_sdcard))) {
                LOGGER.debug("showing Dialog=829", null);
                betterShowDialog(829);
            } else {
                LOGGER.debug("showing Dialog=826", null);
                betterRemoveDialog(829);
                betterShowDialog(826);
            }
        }
    }

    private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EvernoteActivity.this.handleSDCardEvent(intent);
        }
    };

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent();
        // If SearchActivity is already in the task, it is brought to the top and the activities
        // above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, SearchActivity.class);
        startActivity(intent);
        return false;
    }

    @Override
    protected Dialog buildDialog(int id) {
        try {
            Dialog dialog = null;

            LOGGER.debug("buildDialog id=" + id, null);
            switch (id) {
                case 829:
                    LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog", null);
                    dialog = SdCardManager.createCheckingDialog(this);
                    break;
                case 826:
                    LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog", null);
                    dialog = SdCardManager.createErrorDialog(this);
                    break;
                default:
                    // Unknown ids throw; sneakyThrow passes the checked Exception on without the
                    // method having to declare it.
                    throw new Exception("Dialog with id=" + id + " not defined");
            }

            return dialog;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void handleSDCardEvent(Intent intent) {
        LOGGER.info("handleSDCardEvent - Action: " + intent.getAction(), null);
        // Three cases are handled and any other action is ignored: a storage connection shows 829,
        // the still-mounted broadcast clears both dialogs, and a relevant unmount shows 826.
        if (Intent.ACTION_UMS_CONNECTED.equals(intent.getAction())) {
            betterShowDialog(829);
        } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
            betterRemoveDialog(829);
            betterRemoveDialog(826);
        } else if (SdCardManager.isRelevantUnmountIntent(intent)) {
            betterShowDialog(826);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so thrown goes out unchanged; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...), since the method never
        // returns.
        throw (T) thrown;
    }
}
