/*
 * Hosts a full-screen communications engine message: onCreate reads the HTML and placement from
 * the launching intent and hands them to a CommEngineMessageFragment, while the activity itself
 * only handles dismissal and back presses. It closes when a local
 * DISMISS_FULLSCREEN_COMM_ENGINE_MSG broadcast arrives, when the engine asks it to dismiss a
 * FULLSCREEN message through the handler registered in onStart, or on back press unless
 * CommEngineManager consumes it. The broadcast receiver lives from onCreate to onDestroy; the
 * engine handler is registered in onStart under the key that onStop passes to dispatchUrl.
 */
package com.evernote.engine.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

import app.messaging.CommEngineManager;
import app.messaging.PlacementHandler;

import logging.Logger2;

import api.types.MessageCallback;
import api.types.Placement;

public class CommEngineMessageActivity extends EvernoteFragmentActivity {

    // ----------------------------------------------------------------------------------------
    // STATIC MEMBERS
    // ----------------------------------------------------------------------------------------

    public static final int defaultCode = 0;

    protected static final Logger2 logger = Logger2.forClass(CommEngineMessageActivity.class);

    // ----------------------------------------------------------------------------------------
    // INSTANCE MEMBERS
    // ----------------------------------------------------------------------------------------

    // Consume any requests to dismiss this activity
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("onReceive - called", null);
            // Any broadcast matching the filter built in onCreate closes the activity; the
            // intent's extras are ignored.
            finish();
        }
    };

    // ----------------------------------------------------------------------------------------
    // LIFECYCLE
    // ----------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {

        // Notify the comm engine first, as it may want the back press event.
        if (CommEngineManager.getInstance().onBackPressed()) {

            // When the manager returns true, the default back behaviour is skipped and the
            // activity stays open.
            logger.debug("onBackPressed - CommEngine consumed onBackPressed; returning", null);

        } else {

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comm_engine_message_activity);

        // Obtain the input parameters
        Placement placement = Placement.findByValue(getIntent().getIntExtra("EXTRA_PLACEMENT", Placement.FULLSCREEN.getValue()));
        // A missing placement extra falls back to FULLSCREEN; a missing HTML extra is null and is
        // passed on unchanged.
        String htmlContent = getIntent().getStringExtra("EXTRA_HTML_CONTENT");

        // Into the native activity, embed the Fragment that will render the CommEngine generated message
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("COMM_ENGINE_MESSAGE_FRAGMENT");

        // After a configuration change the fragment manager restores the earlier fragment under
        // the same tag, so adding only when the lookup fails avoids stacking a second copy.
        if (fragment == null) {

            logger.debug("onCreate - adding a new CommEngineMessageFragment", null);

            fragment = new CommEngineMessageFragment();

            // Initialize the new message fragment ...
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_HTML_CONTENT", htmlContent);
            // The fragment receives the values under the same key names the activity read from its
            // intent.
            bundle.putInt("EXTRA_PLACEMENT", placement.getValue());

            // Arguments are set before the transaction below, which commits even if instance state
            // has already been saved.
            fragment.setArguments(bundle);

            // Add the communications message fragment to the main root view
            fm.beginTransaction()
                    .add(R.id.comm_engine_message_activity_root_view, fragment, "COMM_ENGINE_MESSAGE_FRAGMENT")
                    .commitAllowingStateLoss();
        } else {
            logger.debug("onCreate - not adding CommEngineMessageFragment since it already exists", null);
        }

        // Register to receive intents to dismiss the message; we'll then call finish() to dismiss the activity
        IntentFilter intentFilterDismiss = new IntentFilter();
        intentFilterDismiss.addAction("DISMISS_FULLSCREEN_COMM_ENGINE_MSG");

        // Here and in onDestroy the manager comes from the application context, so registering and
        // unregistering act on one instance.
        LocalBroadcastManager bcm = LocalBroadcastManager.getInstance(Evernote.getAppContext());
        bcm.registerReceiver(dismissReceiver, intentFilterDismiss);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the intents to dismiss this activity ...
        LocalBroadcastManager bcm = LocalBroadcastManager.getInstance(Evernote.getAppContext());
        // Balances the registration made in each onCreate, so a recreated activity leaves no stale
        // receiver that could call finish() on it.
        bcm.unregisterReceiver(dismissReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register this activity with the CommEngine to handle delivered messages ...
        CommEngineManager.getInstance().registerHandler("CommEngineMessageActivity", new PlacementHandler() {

            @Override
            public boolean show(Placement placement, String contentHtml, MessageCallback invoker) {
                // Returning false declines to display any new message through this handler.
                return false;
            }

            @Override
            public boolean dismissMessage(Placement placement) {
                // Only FULLSCREEN dismissals close this activity; any other placement is logged
                // and reported as unhandled with false.
                if (placement.equals(Placement.FULLSCREEN)) {
                    finish();
                    return true;
                } else {
                    logger.warn("onStart/dismissMessage - received dismissMessage called with unsupported placement = " + placement, null);
                    return false;
                }
            }

        });
    }

    @Override
    public void onStop() {
        // Passes the same key that onStart used with registerHandler.
        super.onStop();

        // Unregister this activity from the CommEngine ...
        CommEngineManager.getInstance().dispatchUrl("CommEngineMessageActivity");
    }

    // ----------------------------------------------------------------------------------------
    // INFO
    // ----------------------------------------------------------------------------------------

    @Override
    public String getGAName() {
        return "CommEngineMessageActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
