package com.evernote.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.task.model.SpecialTaskList;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.task.TaskActivity;

import eventbus.BadgeNotifier;
import loopback.LoopbackService;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A task made on the task input screen, opened as the task home page opens it (today's list, due today): it is
 * stored, shows in today's list and on its detail page, and the save's task sync sends it to the service.
 */
@RunWith(AppTestRunner.class)
public class TaskCreateTest {

    @Test
    public void newTaskIsStoredListedAndSynced() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BadgeNotifier.getDefault().register(this);
        LoopbackService service = SignedIn.signedIn();
        // The sign-in starts a full task sync; a new task waits for it, as on the device.
        SignedIn.runUntil(() -> syncs.get() > 0);
        String title = "Buy milk " + System.nanoTime();
        String today = RuntimeEnvironment.getApplication().getString(SpecialTaskList.TODAY.title);

        Intent input = new Intent(RuntimeEnvironment.getApplication(), TaskInputActivity.class)
                .putExtra("task_list_guid_extra", SpecialTaskList.TODAY.guid)
                .putExtra("task_list_title_extra", today)
                .putExtra("due_time_extra", app.util.format.DateFormats.startOfToday())
                .putExtra("from", "from_homepage");
        TaskInputActivity inputScreen = Robolectric.buildActivity(TaskInputActivity.class, input).setup().get();
        ((EditText) inputScreen.findViewById(R.id.et_input)).setText(title);
        inputScreen.findViewById(R.id.tv_save).performClick();
        SignedIn.runUntil(inputScreen::isFinishing);
        assertTrue(inputScreen.isFinishing());
        String guid = guidOf(title);
        assertNotNull("stored", guid);

        TaskActivity list = Robolectric.buildActivity(TaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class)
                        .putExtra("task_list_title_extra", today)
                        .putExtra("task_list_guid_extra", SpecialTaskList.TODAY.guid)).setup().get();
        View rows = list.findViewById(R.id.task_list_rv);
        SignedIn.runUntil(() -> shows(rows, title));
        assertTrue("listed", shows(rows, title));

        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                TaskDetailActivity.createIntent(RuntimeEnvironment.getApplication(), guid)).setup().get();
        TextView detailTitle = detail.findViewById(R.id.et_task_title);
        SignedIn.runUntil(() -> title.contentEquals(detailTitle.getText()));
        assertEquals(title, detailTitle.getText().toString());

        // Saving the task syncs it up.
        SignedIn.runUntil(() -> service.getTask(guid) != null);
        assertNotNull("synced", service.getTask(guid));
        assertEquals(title, service.getTask(guid).get("title").getAsString());
    }

    private final AtomicInteger syncs = new AtomicInteger();

    @RxBusSubscribe
    public void onTaskSyncComplete(SyncCompleteEvent event) {
        syncs.incrementAndGet();
    }

    private static String guidOf(String title) {
        try {
            SQLiteDatabase db = Global2.accountManager().getAccount().getDatabase().getReadableDatabase();
            try (Cursor cursor = db.rawQuery("SELECT guid FROM task WHERE title=? AND data_type=0", new String[]{title})) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the view out as a screen does and looks for a text among its children. */
    private static boolean shows(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    private static boolean find(View view, String text) {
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
