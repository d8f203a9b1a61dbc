/*
 * Checks that a space typed into the create screen is stored and shown in the spaces list. The
 * test submits a name made unique by nanoTime, then counts rows with that name in the workspaces
 * table. It then opens a fresh list screen and walks its view tree for a text view that shows the
 * name. The two helpers do this work: count queries the table, and shows searches the views.
 */
package com.evernote.ui.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.ui.workspace.create.CreateWorkspaceActivity;
import com.evernote.ui.workspace.list.WorkspaceListActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Spaces: the create-space screen stores a space typed into it, and the spaces list shows it. */
@RunWith(AppTestRunner.class)
public class CreateWorkspaceTest {

    @Test
    public void createdSpaceIsStoredAndListed() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // The nanoTime suffix keeps this name apart from spaces left by other tests, so the count
        // below can be exactly 1.
        String name = "Team " + System.nanoTime();

        CreateWorkspaceActivity create = Robolectric.buildActivity(CreateWorkspaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateWorkspaceActivity.class)).setup().get();
        // The title field may appear only after setup, so the test waits for it before typing.
        SignedIn.runUntil(() -> create.findViewById(R.id.title) != null);
        ((EditText) create.findViewById(R.id.title)).setText(name);
        // The create button is clicked only once it reports enabled; clicking it earlier would not
        // submit.
        SignedIn.runUntil(() -> create.findViewById(R.id.action_create).isEnabled());
        create.findViewById(R.id.action_create).performClick();
        SignedIn.runUntil(create::isFinishing);

        // Exactly one row proves the space was stored once, not zero or two times.
        assertEquals(1, count(account, name));

        WorkspaceListActivity list = Robolectric.buildActivity(WorkspaceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkspaceListActivity.class)).setup().get();
        // The list waits 200 ms of the main looper's clock before it loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SignedIn.runUntil(() -> shows(list.findViewById(R.id.list), name));
        assertTrue(shows(list.findViewById(R.id.list), name));
    }

    /**
     * Depth-first search that returns true at the first TextView whose text equals the given text
     * exactly. String.valueOf turns null text into "null" instead of throwing.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Counts the workspaces rows whose name matches, using a bound parameter; try-with-resources
     * closes the cursor even when the query throws.
     */
    private static int count(Account account, String name) throws Exception {
        try (Cursor c = account.getDatabaseHelperInstance().getReadableDatabase()
                .query("workspaces", new String[]{"guid"}, "name=?", new String[]{name}, null, null, null)) {
            return c.getCount();
        }
    }
}
