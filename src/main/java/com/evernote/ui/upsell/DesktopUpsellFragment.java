/*
 * Desktop-app upsell screen. upsellType, read from the launching intent's EXTRA_UPSELL_TYPE, picks
 * the texts and screenshots: 0 and 1 select single-platform content, and any other value selects a
 * combined card. On first creation it runs an UpsellEmailTask, which asks the account's session to
 * send an upsell email while a cancelable progress dialog is shown. Success sets sentEmail, which
 * is saved in the instance state so a recreated fragment does not send again. Failure, or
 * cancelling the dialog, finishes the activity.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class DesktopUpsellFragment extends AbstractUpsellFragment {

    protected static final Logger2 LOG = new Logger2("DesktopUpsellFragment", null);

    public static final int PROGRESS_DIALOG_ID = 1;

    public static final String SI_SENT_EMAIL = "SI_SENT_EMAIL";

    protected boolean sentEmail = false;
    /**
     * Each getter checks 0, then 1, and sends every other value to the combined branch.
     */
    private int upsellType = 0;
    protected UpsellEmailTask emailTask = null;

    @Override
    public String getToolbarTitle() {
        int resId;
        if (upsellType == 0) {
            resId = R.string.upsell_for_mac;
        } else if (upsellType == 1) {
            resId = R.string.upsell_for_windows;
        } else {
            resId = R.string.upsell_for_mac_and_windows;
        }
        return mActivity.getString(resId);
    }

    @Override
    protected String getDescriptionText() {
        // Only type 0 has a description; null makes the base class hide the description view.
        if (upsellType == 0) {
            return mActivity.getString(R.string.upsell_mac_card_description);
        } else {
            return null;
        }
    }

    @Override
    protected int[] getScreenshotIds() {
        if (upsellType == 0) {
            return new int[]{
                    R.drawable.screenshot_mac_02,
                    R.drawable.screenshot_mac_03,
                    R.drawable.screenshot_mac_04
            };
        } else if (upsellType == 1) {
            return new int[]{
                    R.drawable.screenshot_win_02,
                    R.drawable.screenshot_win_03,
                    R.drawable.screenshot_win_04
            };
        } else {
            return new int[]{
                    R.drawable.screenshot_mac_02,
                    R.drawable.screenshot_mac_01,
                    R.drawable.screenshot_win_04
            };
        }
    }

    @Override
    protected int getMainImageId() {
        if (upsellType == 0) {
            return R.drawable.screenshot_mac_01;
        } else if (upsellType == 1) {
            return R.drawable.screenshot_win_01;
        } else {
            return R.drawable.screenshot_mac_01;
        }
    }

    @Override
    protected String getMessageBody() {
        // Three step strings joined by newlines, shown in the message block that only this
        // subclass displays.
        String body = mActivity.getString(R.string.upsell_desktop_step1) + "\n"
            + mActivity.getString(R.string.upsell_desktop_step2) + "\n"
            + mActivity.getString(R.string.upsell_desktop_step3);
        return body;
    }

    @Override
    protected String getMessageTitle() {
        return mActivity.getString(R.string.upsell_almost_there);
    }

    @Override
    protected String getCardTitle() {
        int resId;
        if (upsellType == 0) {
            resId = R.string.upsell_mac_card_title;
        } else if (upsellType == 1) {
            resId = R.string.upsell_windows_card_title;
        } else {
            resId = R.string.upsell_mac_windows_card_title;
        }
        return mActivity.getString(resId);
    }

    @Override
    public int getDialogId() {
        return 2400;
    }

    @Override
    protected String getFragmentName() {
        return "DesktopUpsellFragment";
    }

    @Override
    public Dialog buildDialog(int id) {
        // Only the progress dialog is built here; other ids go to the base class.
        if (id == PROGRESS_DIALOG_ID) {
            ProgressDialog progDialog = new ProgressDialog(mActivity);
            progDialog.setMessage(mActivity.getString(R.string.please_wait));
            progDialog.setIndeterminate(true);
            progDialog.setCancelable(true);
            progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Acts only while the email task is running: it interrupts the task and closes
                    // the activity.
                    if (emailTask != null) {
                        emailTask.cancel(true);
                        finishActivity();
                    }
                }
            });

            return progDialog;
        } else {
            return super.buildDialog(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // upsellType must be set before onCreateView calls the getters; a missing intent keeps
        // type 0.
        Intent i = mActivity.getIntent();
        if (i != null) {
            upsellType = i.getIntExtra("EXTRA_UPSELL_TYPE", 0);
        }

        super.onCreate(savedInstanceState);

        // Restores the sent flag so a configuration change does not trigger a second email.
        if (savedInstanceState != null) {
            sentEmail = savedInstanceState.getBoolean(SI_SENT_EMAIL, false);
        }

        // send an email with download link
        if (!sentEmail) {
            emailTask = new UpsellEmailTask();
            emailTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so the dialogs are removed and the reference
        // is cleared here.
        if (emailTask != null) {
            emailTask.cancel(true);
            betterRemoveAllDialogs();
            emailTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SI_SENT_EMAIL, sentEmail);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getDefaultTitle() {
        return "DesktopUpsellFragment";
    }


    private class UpsellEmailTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background call, so the dialog is showing while the
            // email is sent.
            betterShowDialog(PROGRESS_DIALOG_ID);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception from getting the session or sending the email is logged and
                // reported as false.
                EvernoteService.getSession2(
                        Evernote.getAppContext(), getAccount().info()).sendUpsellEmail();
                return true;
            } catch (Exception e) {
                LOG.error("error sending upsell email", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Success dismisses only the dialog and leaves the screen open; failure closes the
            // activity.
            if (success != null && success) {
                sentEmail = true;
                betterRemoveDialog(PROGRESS_DIALOG_ID);
            } else {
                finishActivity();
            }
            // Cleared so that onDestroy and the cancel listener see no running task.
            emailTask = null;
        }
    }

}
