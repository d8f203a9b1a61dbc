/*
 * Routes an upgrade request by saving an optional entry-point extra and showing a cancelable
 * loading dialog. A background thread then opens the tier carousel when the account has info;
 * otherwise it opens a checkout web page from the intent's data URI. URIs containing
 * Checkout.action are first rewritten to the subscriptions path, and a URI that ServiceUrls does
 * not accept as a checkout URL opens nothing. On every branch the thread posts mFinishRunnable to
 * the main-thread handler so the activity closes, and cancelling the dialog posts the same
 * runnable.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.account.ServiceLevel;

import com.evernote.constants.ServiceUrls;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.PreferenceStore;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class LaunchBillingActivity extends LockableActivity
{

    /**
     * This intent extra carries the upgrade entry point; an empty or missing value leaves the
     * stored one untouched.
     */
    public final static String UPGRADE_PREMIUM_ENTRY_POINT = "upgrade_premium_entry_point";

    protected static final Logger2 LOGGER = Logger2.create(LaunchBillingActivity.class);

    private static final int DLG_LOADING = 1;

    /**
     * The handler is created in onCreate on the main thread, so runnables posted from the worker
     * thread run there.
     */
    Handler mHandler=null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mHandler=new Handler();

        final Intent intent = getIntent();
        if (intent != null) {
            String upgradePremiumEntryPoint = intent.getStringExtra(UPGRADE_PREMIUM_ENTRY_POINT);
            if (!TextUtils.isEmpty(upgradePremiumEntryPoint)) {
                // The entry point is persisted through PreferenceStore, and the tracker key is
                // then read back for logging; ENPurchaseServiceClient reads that same key to fill
                // the offer field.
                PreferenceStore.putString(this, upgradePremiumEntryPoint, "action.tracker.upgrade_to_premium");
                LOGGER.info("upgradePremiumEntryPoint:" + PreferenceStore.getString2(this, "action.tracker.upgrade_to_premium"), null);
            }
        }
        // The first showDialog call with DLG_LOADING builds the dialog through onCreateDialog.
        showDialog(DLG_LOADING);

        (new Thread(new Runnable(){
            @Override
            public void run()
            {
                // If there is an account, we can launch the Tier Carousel immediately.
                if ( getAccount().getInfo() != null ) {
                    // The account branch wins even when the intent also carries a URI, and it
                    // passes PREMIUM with a fixed source string.
                    final Intent intent = TierCarouselActivity.createTaskIntent(getAccount(), LaunchBillingActivity.this, true, ServiceLevel.PREMIUM, "mktg_old_emails");
                    startActivity(intent);
                } else if (intent.getData() != null) {
                    Uri uri = intent.getData();

                    // Attempt to correct any old checkout URLs
                    String uriStr = uri.toString();
                    if (uriStr != null && uriStr.contains("Checkout.action")) {
                        // For example, a/Checkout.action?x=1 becomes a/subscriptions?x=1.
                        uriStr = uriStr.replace("Checkout.action", "subscriptions");
                        uri = Uri.parse(uriStr);
                    }

                    // only redirect to checkout URLs
                    if (ServiceUrls.isCheckoutUrl(uriStr)) {
                        // TODO: startActivity should be called from main thread
                        Intent webIntent = WebActivity.createIntent(LaunchBillingActivity.this, uri);
                        startActivity(webIntent);
                    }
                }

                // This is posted on every path, including when nothing was started, so the
                // activity does not stay open.
                mHandler.post(mFinishRunnable);
            }}
        )).start();
    }

    // Creates the loading dialog.
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DLG_LOADING:
            ProgressDialog loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.please_wait));
            loadingDialog.setIndeterminate(true);
            // The dialog is cancelable, so back dismisses it, and onCancel then finishes the
            // activity through the handler.
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mHandler.post(mFinishRunnable);
                }
            });
            return loadingDialog;
        default:
            return null;
        }
    }

    final Runnable mFinishRunnable=new Runnable(){
        public void run()
        {
            finish();
        }
    };

    @Override
    protected void onStart()
    {
        super.onStart();
    }
}
