/*
 * onReceive checks the row's extras in a fixed order, the wrapped original intent, then a note
 * link, then a reminder GUID, and acts on the first one present. Intents go out as activity starts
 * or as a job queued for ReminderService; an intent with none of these extras is only logged.
 */
package com.evernote.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.ReminderService;

import logging.Logger2;

/**
 * Takes the clicks on widget list rows: the fill-in intent of the row says what to do, open a
 * note or shortcut, view a note by its link, or tick a reminder done or undone.
 */
public class EvernoteWidgetListClickActionReceiver extends BroadcastReceiver {
    private static final Logger2 LOG = Logger2.forClass(EvernoteWidgetListClickActionReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Intent original = intent.getParcelableExtra("EXTRA_ORIGINAL_INTENT");
        if (original != null) {
            // A receiver's context is not an activity, so a new task is required to start one.
            original.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(original);
            return;
        }
        String viewNote = intent.getStringExtra("EXTRA_VIEW_NOTE");
        if (viewNote != null) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(viewNote));
            // The row's own extras travel on, and the package keeps the link inside this app.
            view.putExtras(intent);
            view.setPackage(context.getPackageName());
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(view);
            return;
        }
        String reminderGuid = intent.getStringExtra("EXTRA_REMINDER_DONE_UNDONE");
        if (reminderGuid != null) {
            // A missing flag means the reminder is marked undone.
            boolean markDone = intent.getBooleanExtra("EXTRA_REMINDER_MARK_COMPLETE", false);
            Intent service = new Intent(context, ReminderService.class);
            service.putExtras(intent);
            service.setAction(markDone
                    ? "com.evernote.client.ReminderService.action.MARK_DONE"
                    : "com.evernote.client.ReminderService.action.MARK_UNDONE");
            // The GUID and linked notebook are copied under the names ReminderService reads, and
            // the work is queued rather than done inside onReceive.
            service.putExtra("EXTRA_REMINDER_NOTE_GUID", reminderGuid);
            service.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", intent.getStringExtra("EXTRA_LINKED_NOTEBOOK_GUID"));
            EvernoteJobIntentService.enqueue(ReminderService.class, service);
            return;
        }
        LOG.warn("onReceive - nothing to do for " + intent.getExtras(), null);
    }
}
