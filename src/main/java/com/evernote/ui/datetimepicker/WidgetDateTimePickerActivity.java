/*
 * Date picker for a home screen widget that applies the choice itself instead of returning a
 * result. After the base onCreate has built the picker and its listener, this class replaces that
 * listener. Setting or removing a date enqueues a CHANGE_REMINDER_DATE intent for ReminderService
 * with the note guid, the account and the new due date, and then finishes. The note guid comes
 * from the intent and is overridden by saved state; without a guid the activity shows an error
 * toast and closes.
 */
package com.evernote.ui.datetimepicker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.ReminderService;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.util.AppServices;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.Calendar;

public class WidgetDateTimePickerActivity extends DateTimePickerActivity {

  protected static final Logger2 LOG = new Logger2("WidgetDateTimePickerActivity", null);
  protected String noteGuid;

  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before the base onCreate runs.
    mShowDialogCallOrigin = MessageCardPolicy.MessageTrigger.FROM_WIDGET;
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      noteGuid = intent.getStringExtra("EXTRA_NOTE_GUID");
    }

    if (savedInstanceState != null) {
      noteGuid = savedInstanceState.getString("SI_NOTE_GUID", noteGuid);
    }

    if (TextUtils.isEmpty(noteGuid)) {
      ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0);
      finish();
    }
    else {
      // Lets the picker show over the lock screen.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

      // Replaces the listener set in DateTimePickerActivity.onCreate, so no activity result is set
      // on these paths.
      if (mMainFragment != null && mMainFragment instanceof ENPickerDialogFragment) {
        ((ENPickerDialogFragment) mMainFragment).listener = new ENPickerDialogFragment.PickerListener() {
          // Sends the change-reminder intent to the reminder service. A dueDate of 0 means remove.
          private void sendReminderDate(long dueDate) {
            Intent intent = new Intent("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE");
            AppServices.accountManager().putAccountInIntent(intent, getAccount());
            intent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid);
            intent.putExtra("EXTRA_REMINDER_NEW_DUE_DATE", dueDate);
            EvernoteJobIntentService.enqueue(ReminderService.class, intent);
          }

          // Clearing does nothing here, and the activity stays open.
          @Override
          public void onClear() {
          }

          @Override
          public void onDateSet(Calendar calendar) {
            try {
              calendar.set(Calendar.MILLISECOND, 0);
              calendar.set(Calendar.SECOND, 0);
              LOG.info("got set time of: " + calendar.toString(), null);

              long dueDate = calendar.getTime().getTime();
              // The seconds were just zeroed, so an unchanged minute matches only if originalDate
              // also falls on a whole minute.
              if (originalDate == dueDate) {
                LOG.info("time not changed", null);
              } else {
                sendReminderDate(dueDate);
              }
            } catch (Exception e) {
              LOG.error("dateTimePicked", e);
            }

            // Finishes even when sending fails; the error is only logged.
            finish();
          }

          @Override
          public void onRemove() {
            try {
              // A new reminder has nothing to remove, so the activity just closes.
              if (originalDate > 0) {
                LOG.info("removing date on reminder", null);
                sendReminderDate(0);
              }
            } catch (Exception e) {
              LOG.error("cancelPressed", e);
            }
            finish();
          }
        };
      }

    }
  }

  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Skipped when the guid is empty, since onCreate finishes the activity in that case.
    if (!TextUtils.isEmpty(noteGuid)) {
      outState.putString("SI_NOTE_GUID", noteGuid);
    }
  }
}
