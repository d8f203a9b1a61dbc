package com.evernote.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;


import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.QuickReminderActivity;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Reminders: one set from the widget's quick reminder screen, one set from an open note's header. */
@RunWith(AppTestRunner.class)
public class ReminderTest {

    /** A signed-in user, on a device with free storage, whose first sync has brought the default notebook. */
    private static void signedInAndSynced() throws Exception {
        SignedIn.signedIn();
        Global2.accountManager().getAccount().info().setUploadLimit(60L * 1024 * 1024, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        SyncService.startSync();
        SignedIn.runUntil(() -> Global2.accountManager().getAccount().info().getDefaultNotebookGuid() != null);
    }

    @Test
    public void quickReminderSavesDueDateAndNotifies() throws Exception {
        signedInAndSynced();
        Intent intent = new Intent("com.evernote.widget.action.CREATE_NEW_QUICK_REMINDER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Global2.accountManager().putAccountInIntent(intent, Global2.accountManager().getAccount());
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(QuickReminderActivity.class.getName(), resolved.activityInfo.name);
        QuickReminderActivity quick = Robolectric.buildActivity(QuickReminderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String title = "Call back " + System.nanoTime();
        long due = System.currentTimeMillis() + 3_600_000L;
        ((EditText) quick.findViewById(R.id.reminder_title)).setText(title);
        quick.findViewById(R.id.reminder_date_picker).performClick();
        Intent picker = shadowOf(quick).getNextStartedActivityForResult().intent;
        shadowOf(quick).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_DATE", due));
        quick.findViewById(R.id.reminder_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        SignedIn.runUntil(() -> quick.isFinishing());
        SignedIn.runUntil(() -> dueDate(title) != null);

        assertEquals(Long.valueOf(due), dueDate(title));

        // When due, the reminder job posts the note's notification.
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        SignedIn.runUntil(() -> !reminderJobs(false).isEmpty());
        // the clock goes on while the wait lasts: the service may schedule its run (5 s on) only after the first look
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !reminderJobs(true).isEmpty();
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shownWithTitle(notifications, title);
        });
        assertTrue(shownWithTitle(notifications, title));
    }

    @Test
    public void reminderButtonOfAnOpenNotePutsItOnTheReminderList() throws Exception {
        String title = "Plan " + System.nanoTime();
        NewNoteActivity note = openSavedNote(title);

        // The open note's header: its reminder button puts the note on the reminder list (no date, no alarm).
        note.findViewById(R.id.reminder_button).performClick();
        SignedIn.runUntil(() -> column("task_date", title) != null);
        assertTrue(column("task_date", title) != null && column("task_due_date", title) == null);
    }

    /** A note of that title saved as the app saves one, once the sync has given it the service's guid, opened as the note list opens it. */
    public static NewNoteActivity openSavedNote(String title) throws Exception {
        signedInAndSynced();
        Robolectric.buildService(ENOperationService.class, new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2")
                .putExtra(Intent.EXTRA_TITLE, title)).create().startCommand(0, 1);
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return "0".equals(column("dirty", title));
        });
        return Robolectric.buildActivity(NewNoteActivity.class, Global2.accountManager().getAccount()
                .getNotesHelper().getViewNoteIntent(column("guid", title), true)).setup().get();
    }

    private static boolean shownWithTitle(NotificationManager notifications, String title) {
        return shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))));
    }

    /** The reminder service's pending wake-ups; notifying: those that carry due reminders. */
    private static List<JobRequest> reminderJobs(boolean notifying) {
        return JobManager.instance().getAllJobRequestsForTag("ReminderService").stream()
                .filter(r -> !notifying || r.getExtras().getBoolean("REMINDER_ALARM_NOTIFICATION", false))
                .collect(Collectors.toList());
    }

    private static Long dueDate(String title) {
        String due = column("task_due_date", title);
        return due == null ? null : Long.valueOf(due);
    }

    /** The column of the note with that title, null when there is no such note or the column is empty. */
    private static String column(String column, String title) {
        try (Cursor cursor = Global2.accountManager().getAccount().getDatabase().getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM notes WHERE title = ?", new String[] {title})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
