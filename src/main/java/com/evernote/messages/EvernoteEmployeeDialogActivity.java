/*
 * Shows a large dialog that offers an employee account a download of an update build.
 * showEmployeeDialog checks the build and the account, then hands the EVERNOTE_EMPLOYEE card to
 * MessageManager.showDialog with the MAIN_ACTIVITY trigger. onCreate fills in the cover, text and
 * buttons of the inherited dialog. The later button only dismisses. The download button looks up
 * an update address on a background thread and opens it, showing a toast if that fails.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import app.update.AutoUpdate;

public class EvernoteEmployeeDialogActivity extends MaterialLargeDialogActivity {

  protected static final Logger2 LOG = Logger2.getLogger(EvernoteEmployeeDialogActivity.class);

  /**
   * Does nothing unless isPublicBuild() is true. On a public build it asks MessageManager to show
   * the card only when the current account's info marks it as an employee. The account is fetched
   * from the account manager twice, once for the check and once for the call.
   */
  public static void showEmployeeDialog(Activity activity) {
    if (!Evernote.isPublicBuild()) {
      return;
    }
    if (Global2.accountManager().getAccount().getInfo().isEmployee()) {
      MessageManager.getInstance().showDialog(activity, Global2.accountManager().getAccount(), MessageCard2.CardId.EVERNOTE_EMPLOYEE,
          MessageCardPolicy.MessageTrigger.MAIN_ACTIVITY);
    }
  }

  /**
   * Identifies this dialog as the EVERNOTE_EMPLOYEE card, the same id that showEmployeeDialog
   * passes to MessageManager.
   */
  @Override public MessageCard2.CardId getResult() {
    return MessageCard2.CardId.EVERNOTE_EMPLOYEE;
  }

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The cover colour and illustration reuse the app-update resources.
    setCoverColor(getResources().getColor(R.color.app_update_bg));
    setCoverResource(R.raw.new_update_illo);

    setTitleRes(R.string.evernote_employee_dialog_title);
    setMessageRes(R.string.evernote_employee_dialog_message);
    setNegativeButtonRes(R.string.update_later, new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismissWithResult();
      }
    });
    setPositiveButtonRes(R.string.download, new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The lookup runs off the UI thread, and any exception it throws is caught below rather
        // than ending the thread with an error.
        new Thread() {
          public void run() {

            try {
              AutoUpdate autoUpdate = new AutoUpdate("https://downloads.example/android/internal/update_v2.xml");
              // ACTION_VIEW lets the system pick an app for the returned address. An exception
              // from parsing, or from startActivity when no app can handle it, falls into the
              // catch block.
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(autoUpdate.getUpdateUrl())));

            } catch (Exception e) {
              LOG.error("Error getting download url and starting download", e);
              // Toasts must be shown from the UI thread, so the message is posted back there, with
              // the exception's text substituted into the string resource.
              runOnUiThread(new Runnable() {
                @Override public void run() {
                  Toast.makeText(EvernoteEmployeeDialogActivity.this,
                      String.format(getString(R.string.evernote_employee_dialog_error), e.toString()),
                      Toast.LENGTH_LONG).show();
                }
              });
            }
          }
        }.start();
        // Dismisses at once without waiting for the thread. The thread still uses this activity as
        // the context for startActivity and the toast.
        dismissWithResult();


      }
    });

  }

}
