/*
 * Drives the task screens under Robolectric for a signed-in account whose server side is a
 * LoopbackService, and checks the results in the account's local task table and, after syncing, in
 * the service's copy. Most tests register the instance on BadgeNotifier so that onTaskSyncComplete
 * counts each SyncCompleteEvent in syncs, and they wait for the sign-in sync before touching a
 * screen. When one screen starts another, the test takes the recorded intent, builds the next
 * activity from it and hands any result back with receiveResult. The helpers shows, find and click
 * search or tap views by visible text, and queryOne backs the table lookups.
 */
package com.evernote.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.task.helper.TaskObserver;
import com.evernote.task.helper.TaskRepository;
import com.evernote.task.model.SpecialTaskList;
import com.evernote.task.model.Task;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.task.ui.activity.TaskListViewActivity;
import com.evernote.ui.WebActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.task.TaskActivity;
import com.obnevio.task.TaskTemplateDialog;

import eventbus.BadgeNotifier;
import loopback.LoopbackService;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A task made on the task input screen, opened as the task home page opens it (today's list, due today): it is
 * stored, shows in today's list and on its detail page, where its title is edited, and the task sync sends it to
 * the service.
 */
@RunWith(AppTestRunner.class)
public class TaskCreateTest {

    @Test
    public void newTaskIsStoredListedAndSynced() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers this instance so the SyncCompleteEvent handler below counts syncs; the wait on
        // the next lines depends on it.
        BadgeNotifier.getDefault().register(this);
        // The returned service is kept so the synced task can be read from it at the end.
        LoopbackService service = SignedIn.signedIn();
        // The sign-in starts a full task sync; a new task waits for it, as on the device.
        SignedIn.runUntil(() -> syncs.get() > 0);
        // The nanoTime suffix makes the title unique, so the title lookup in guidOf matches only
        // the row this run creates.
        String title = "Buy milk " + System.nanoTime();
        String today = RuntimeEnvironment.getApplication().getString(SpecialTaskList.TODAY.title);

        // The extra keys are plain strings and must match the keys the input screen reads.
        Intent input = new Intent(RuntimeEnvironment.getApplication(), TaskInputActivity.class)
                .putExtra("task_list_guid_extra", SpecialTaskList.TODAY.guid)
                .putExtra("task_list_title_extra", today)
                .putExtra("due_time_extra", app.util.format.DateFormats.startOfToday())
                .putExtra("from", "from_homepage");
        // setup drives the activity through create, start and resume, so its views exist before
        // the test reads them.
        TaskInputActivity inputScreen = Robolectric.buildActivity(TaskInputActivity.class, input).setup().get();
        ((EditText) inputScreen.findViewById(R.id.et_input)).setText(title);
        inputScreen.findViewById(R.id.tv_save).performClick();
        // Saving finishes the screen, though not necessarily at once, so the test waits for
        // isFinishing before looking in the table.
        SignedIn.runUntil(inputScreen::isFinishing);
        assertTrue(inputScreen.isFinishing());
        String guid = guidOf(title);
        assertNotNull("stored", guid);

        TaskActivity list = Robolectric.buildActivity(TaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class)
                        .putExtra("task_list_title_extra", today)
                        .putExtra("task_list_guid_extra", SpecialTaskList.TODAY.guid)).setup().get();
        View rows = list.findViewById(R.id.task_list_rv);
        // The rows may not be there on the first check, so the test waits until the title shows.
        SignedIn.runUntil(() -> shows(rows, title));
        assertTrue("listed", shows(rows, title));

        // Tapping its row opens its detail page.
        click(rows, title);
        // Robolectric records the started intent instead of opening the page, so the test checks
        // the intent's guid extra and builds the detail screen from it.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(guid, details.getStringExtra("extra_task_guid"));
        ActivityController<TaskDetailActivity> detailScreen = Robolectric.buildActivity(TaskDetailActivity.class, details).setup();
        TaskDetailActivity detail = detailScreen.get();
        TextView detailTitle = detail.findViewById(R.id.et_task_title);
        SignedIn.runUntil(() -> title.contentEquals(detailTitle.getText()));
        assertEquals(title, detailTitle.getText().toString());

        // A title edited there is stored when the page closes, and the task sync sends it up.
        String edited = title + " and bread";
        detailTitle.setText(edited);
        detail.findViewById(R.id.iv_left).performClick();
        assertTrue(detail.isFinishing());
        // Under Robolectric, finishing only marks the activity, so the controller drives pause,
        // stop and destroy itself; the edited title is expected in the table only after these
        // steps.
        detailScreen.pause().stop().destroy();
        SignedIn.runUntil(() -> guidOf(edited) != null);
        // The edited title maps to the original guid, so the edit changed the task in place rather
        // than adding a second one.
        assertEquals(guid, guidOf(edited));
        // The wait ends only when the service holds the task with the new title, which happens
        // once a sync has sent the edit up.
        SignedIn.runUntil(() -> service.getTask(guid) != null
                && edited.equals(service.getTask(guid).get("title").getAsString()));
        assertNotNull("synced", service.getTask(guid));
        assertEquals(edited, service.getTask(guid).get("title").getAsString());
    }

    @Test
    public void taskGoesToAListMadeInThePicker() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BadgeNotifier.getDefault().register(this);
        SignedIn.signedIn();
        SignedIn.runUntil(() -> syncs.get() > 0);
        String listName = "Errands " + System.nanoTime();
        String title = "Post the letter " + System.nanoTime();

        // The input screen's list button opens the list picker.
        TaskInputActivity inputScreen = Robolectric.buildActivity(TaskInputActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskInputActivity.class)).setup().get();
        inputScreen.findViewById(R.id.iv_task_list).performClick();
        // The list button starts the picker for a result; the test builds the picker from that
        // same intent and later hands its result back under it.
        Intent pick = shadowOf(inputScreen).getNextStartedActivityForResult().intent;
        TaskListActivity picker = Robolectric.buildActivity(TaskListActivity.class, pick).setup().get();

        // Its add button asks for the new list's name.
        picker.findViewById(R.id.iv_menu).performClick();
        // The latest dialog is the one the add button just opened, and its view is used as the
        // name field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(listName);
        // The sync count is taken before confirming, so the wait below needs a sync that happens
        // after the list is made.
        int synced = syncs.get();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View rows = picker.findViewById(R.id.rv_task_list);
        SignedIn.runUntil(() -> shows(rows, listName) && syncs.get() > synced);
        assertTrue("listed", shows(rows, listName));

        // Picking it hands it back to the input screen, which saves the task in it.
        click(rows, listName);
        assertTrue(picker.isFinishing());
        // receiveResult matches the result to the request started with pick and delivers the
        // picker's result code and intent to the input screen.
        shadowOf(inputScreen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EditText input = inputScreen.findViewById(R.id.et_input);
        // The input's hint comes to name the chosen list once the result is handled, which shows
        // the screen will save into it.
        SignedIn.runUntil(() -> String.valueOf(input.getHint()).contains(listName));
        assertTrue(String.valueOf(input.getHint()).contains(listName));
        input.setText(title);
        inputScreen.findViewById(R.id.tv_save).performClick();
        SignedIn.runUntil(inputScreen::isFinishing);
        String guid = guidOf(title);
        assertNotNull("stored", guid);
        // The task's task_list_id must equal the guid stored for the new list's row.
        assertEquals(listGuidOf(listName), listIdOf(guid));
    }

    @Test
    public void finishedTaskLeavesTodaysList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BadgeNotifier.getDefault().register(this);
        SignedIn.signedIn();
        SignedIn.runUntil(() -> syncs.get() > 0);
        String title = "Water the plants " + System.nanoTime();
        // The task is made straight through the repository, not through a screen. It is in the
        // default list and due at the start of today, so today's list should show it.
        Task task = Task.newTask().setTitle(title).setTaskListId("default")
                .setDueTime(app.util.format.DateFormats.startOfToday()).build();
        // The observer subclass overrides nothing; the test waits for the stored row instead of on
        // its callbacks.
        new TaskRepository().createTask(task).subscribe(new TaskObserver() {
        });
        SignedIn.runUntil(() -> guidOf(title) != null);
        String today = RuntimeEnvironment.getApplication().getString(SpecialTaskList.TODAY.title);

        TaskActivity list = Robolectric.buildActivity(TaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class)
                        .putExtra("task_list_title_extra", today)
                        .putExtra("task_list_guid_extra", SpecialTaskList.TODAY.guid)).setup().get();
        ViewGroup rows = list.findViewById(R.id.task_list_rv);
        SignedIn.runUntil(() -> shows(rows, title));
        // The loop picks the direct row child of the list whose subtree shows the title, so the
        // state control found next belongs to that task.
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (find(rows.getChildAt(i), title)) {
                row = rows.getChildAt(i);
            }
        }
        row.findViewById(R.id.task_item_state).performClick();
        // Finishing is seen two ways, and the wait needs both: the stored task_state becomes "0",
        // and the row no longer shows in today's list.
        SignedIn.runUntil(() -> "0".equals(queryOne("SELECT task_state FROM task WHERE guid=?", task.guid)) && !shows(rows, title));
        assertEquals("0", queryOne("SELECT task_state FROM task WHERE guid=?", task.guid));
        assertFalse("left today's list", shows(rows, title));
    }

    @Test
    public void reminderSetOnTheInputScreenIsNotified() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BadgeNotifier.getDefault().register(this);
        SignedIn.signedIn();
        SignedIn.runUntil(() -> syncs.get() > 0);
        String title = "Call the dentist " + System.nanoTime();

        TaskInputActivity inputScreen = Robolectric.buildActivity(TaskInputActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskInputActivity.class)).setup().get();
        // The reminder button opens the date picker; it answers with a time two minutes ahead.
        inputScreen.findViewById(R.id.iv_reminder_time).performClick();
        Intent picker = shadowOf(inputScreen).getNextStartedActivityForResult().intent;
        // Two minutes is 2 * 60 * 1000 = 120,000 ms; the L suffix makes the multiplication long
        // before the result is added to the current time.
        long remindAt = System.currentTimeMillis() + 2 * 60 * 1000L;
        // The date picker is never opened; its answer is handed back directly, with RESULT_OK and
        // the time under EXTRA_RESULT_DATE.
        shadowOf(inputScreen).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_RESULT_DATE", remindAt));
        ((EditText) inputScreen.findViewById(R.id.et_input)).setText(title);
        inputScreen.findViewById(R.id.tv_save).performClick();
        SignedIn.runUntil(inputScreen::isFinishing);
        assertNotNull("stored", guidOf(title));

        // When the time comes, the reminder shows as a notification.
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // There are up to 100 rounds, and each sleeps 50 ms of real time and moves the main looper
        // five seconds on. The two-minute reminder falls due after about 24 rounds (24 × 5 s = 120
        // s), and all 100 rounds cover 500 s.
        for (int i = 0; i < 100 && !notified(notifications, title); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertTrue("notified", notified(notifications, title));
    }

    /**
     * A notification counts when its title or its text contains the task title; String.valueOf
     * turns a missing extra into the text "null" instead of failing on null.
     */
    private static boolean notified(NotificationManager notifications, String title) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(title)
                    || String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void dismissedInputIsKeptAsDraft() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Unlike the other tests, this one neither registers on BadgeNotifier nor waits for a sync
        // before using the screen.
        SignedIn.signedIn();
        String title = "Pay the rent " + System.nanoTime();
        Intent input = new Intent(RuntimeEnvironment.getApplication(), TaskInputActivity.class);

        TaskInputActivity first = Robolectric.buildActivity(TaskInputActivity.class, input).setup().get();
        ((EditText) first.findViewById(R.id.et_input)).setText(title);
        // A tap above the input closes it without saving.
        first.findViewById(R.id.v_space).performClick();
        assertTrue(first.isFinishing());

        TaskInputActivity second = Robolectric.buildActivity(TaskInputActivity.class, input).setup().get();
        assertEquals(title, ((EditText) second.findViewById(R.id.et_input)).getText().toString());
        // The text came back although no task row exists under that title, so the draft is kept
        // apart from the task table.
        assertEquals(null, guidOf(title));
        // The draft comes back once only.
        TaskInputActivity third = Robolectric.buildActivity(TaskInputActivity.class, input).setup().get();
        assertEquals("", ((EditText) third.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void listScreenSwitchesToTheInbox() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BadgeNotifier.getDefault().register(this);
        SignedIn.signedIn();
        SignedIn.runUntil(() -> syncs.get() > 0);
        String title = "Someday learn Welsh " + System.nanoTime();
        // The task has no due time and is in the default list, so today's list should leave it out
        // while the inbox shows it.
        new TaskRepository().createTask(Task.newTask().setTitle(title).setTaskListId("default").build())
                .subscribe(new TaskObserver() {
                });
        SignedIn.runUntil(() -> guidOf(title) != null);
        String inbox = RuntimeEnvironment.getApplication().getString(SpecialTaskList.INBOX.title);

        TaskActivity list = Robolectric.buildActivity(TaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class)
                        .putExtra("task_list_title_extra", RuntimeEnvironment.getApplication().getString(SpecialTaskList.TODAY.title))
                        .putExtra("task_list_guid_extra", SpecialTaskList.TODAY.guid)).setup().get();
        View rows = list.findViewById(R.id.task_list_rv);
        SignedIn.runUntil(() -> !shows(rows, title));
        assertFalse(shows(rows, title));

        // The title opens the view switcher, which offers the inbox among the lists.
        list.findViewById(R.id.tv_title).performClick();
        // The title click starts the switcher for a result; as with the list picker, the test
        // builds the switcher from that intent and returns its result under it.
        Intent views = shadowOf(list).getNextStartedActivityForResult().intent;
        TaskListViewActivity switcher = Robolectric.buildActivity(TaskListViewActivity.class, views).setup().get();
        View lists = switcher.findViewById(R.id.rv_task_list);
        SignedIn.runUntil(() -> shows(lists, inbox));
        click(lists, inbox);
        assertTrue(switcher.isFinishing());
        shadowOf(list).receiveResult(views, shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());
        SignedIn.runUntil(() -> shows(rows, title));
        assertTrue("inbox shown", shows(rows, title));
    }

    @Test
    public void templateSavedFromTheTemplatePageComesDownAsAList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BadgeNotifier.getDefault().register(this);
        SignedIn.signedIn();
        SignedIn.runUntil(() -> syncs.get() > 0);
        String templates = RuntimeEnvironment.getApplication().getString(R.string.task_list_templates);

        // The task home's template item opens the service's template page.
        TaskHomeActivity home = Robolectric.buildActivity(TaskHomeActivity.class).setup().get();
        View rows = home.findViewById(R.id.rv_task_list);
        SignedIn.runUntil(() -> shows(rows, templates));
        click(rows, templates);
        // The item opens a web page, not a native screen; only the target activity and the URL's
        // path are checked.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/list-template", page.getData().getPath());

        // A template that the page saves (its script hands it to the save dialog) comes down with the task sync.
        String listName = "Packing list " + System.nanoTime();
        String listGuid = java.util.UUID.randomUUID().toString();
        // The template holds one list, with a fresh random guid and a unique title, and no tasks;
        // the guid lets the test tell this list apart from any other.
        String template = "{\"taskLists\": [{\"taskListGuid\": \"" + listGuid + "\", \"title\": \"" + listName
                + "\", \"createTime\": 1, \"updatedTime\": 1}], \"tasks\": []}";
        TaskTemplateDialog save = Robolectric.buildActivity(TaskTemplateDialog.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskTemplateDialog.class)
                        .putExtra("SAVE_TEMPLATE_INFO_EXTRA", template)).setup().get();
        // The list row appears once the sync brings it down; it is found by title and then
        // compared by the guid written in the template.
        SignedIn.runUntil(() -> listGuidOf(listName) != null);
        assertEquals(View.VISIBLE, save.findViewById(R.id.task_save_layout).getVisibility());
        assertEquals(listGuid, listGuidOf(listName));
    }

    /**
     * Written by onTaskSyncComplete and read by the wait conditions. JUnit makes a new instance
     * for each test, so every test starts counting from zero.
     */
    private final AtomicInteger syncs = new AtomicInteger();

    /**
     * The tests register this instance on BadgeNotifier and then wait on syncs, so they depend on
     * this method receiving each SyncCompleteEvent.
     */
    @RxBusSubscribe
    public void onTaskSyncComplete(SyncCompleteEvent event) {
        syncs.incrementAndGet();
    }

    private static String guidOf(String title) {
        // Task rows have data_type 0; lists live in the same table with data_type 1, as listGuidOf
        // reads them.
        return queryOne("SELECT guid FROM task WHERE title=? AND data_type=0", title);
    }

    /**
     * Runs one query with one bound argument and returns the first column of the first row as a
     * string, or null when no row matches. An IOException from opening the account database fails
     * the test as an AssertionError.
     */
    private static String queryOne(String sql, String argument) {
        try {
            SQLiteDatabase db = Global2.accountManager().getAccount().getDatabase().getReadableDatabase();
            // try-with-resources closes the cursor on both paths, including the early return.
            try (Cursor cursor = db.rawQuery(sql, new String[]{argument})) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String listGuidOf(String name) {
        return queryOne("SELECT guid FROM task WHERE title=? AND data_type=1", name);
    }

    private static String listIdOf(String guid) {
        return queryOne("SELECT task_list_id FROM task WHERE guid=?", guid);
    }

    /** Clicks the row that shows the text. */
    private static void click(View view, String text) {
        // Descends to the first child whose subtree shows the text. It clicks that child only when
        // its parent is a RecyclerView, that is, when the child is a row, and otherwise searches
        // inside it. Later matches are ignored, and nothing is clicked if no RecyclerView lies on
        // the way down.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (find(group.getChildAt(i), text)) {
                    if (group instanceof RecyclerView) {
                        group.getChildAt(i).performClick();
                    } else {
                        click(group.getChildAt(i), text);
                    }
                    return;
                }
            }
        }
    }

    /** Lays the view out as a screen does and looks for a text among its children. */
    private static boolean shows(View root, String text) {
        // An exact 1080 by 1920 pass is forced because a RecyclerView attaches its row views only
        // when it is measured and laid out, and find sees only attached, shown views.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    private static boolean find(View view, String text) {
        // A TextView with matching text settles its own result by whether it and its ancestors are
        // visible and attached; a hidden match gives false here, and the parent loop goes on to
        // the siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
