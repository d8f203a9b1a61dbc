/*
 * Checks that a space chosen in the spaces list opens its detail screen, and that this screen
 * shows the space's name and its note. The test writes a note straight into the space's backing
 * notebook through the provider. It then clicks the list row that shows the space's name and
 * builds the detail activity from the intent that click started. The laidOut helper forces a
 * layout pass so list rows exist, and find walks the view tree for an exact text match.
 */
package com.evernote.ui.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.ui.workspace.list.WorkspaceListActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

import app.model.WorkspaceJoinPolicy;

/** Spaces: a space picked in the spaces list opens its detail screen, which shows the space and its notes. */
@RunWith(AppTestRunner.class)
public class WorkspaceDetailTest {

    @Test
    public void spaceFromTheListOpensItsDetail() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Space " + System.nanoTime();
        // The note has to go into the backing notebook, so the notebook's guid is kept here rather
        // than the workspace's.
        String notebook = account.workspaceDao().createWorkspaceWithNotebook(name, name, WorkspaceJoinPolicy.INVITE_ONLY)
                .blockingGet().getBackingNotebook().getGuid();
        // a note of the space (in its notebook)
        ContentValues values = new ContentValues();
        // A random guid keeps the note row unique; usn 0 with dirty true marks it as a local
        // change that has not been synced.
        values.put("guid", UUID.randomUUID().toString());
        values.put("title", "Agenda of " + name);
        values.put("notebook_guid", notebook);
        values.put("created", System.currentTimeMillis());
        values.put("updated", System.currentTimeMillis());
        values.put("usn", 0);
        values.put("is_active", true);
        values.put("dirty", true);
        values.put("cached", true);
        values.put("content_length", 0);
        // content_hash is a 16-byte array, and content_length is 0 to match a note with no
        // content.
        values.put("content_hash", new byte[16]);
        account.providerWriter().insert(ProviderUris.NoteUris.notesUri, values);

        WorkspaceListActivity list = Robolectric.buildActivity(WorkspaceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkspaceListActivity.class)).setup().get();
        // Advances the main looper's clock 300 ms, past the list's delay before it loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A one-element array lets the lambda store the view it found.
        View[] row = new View[1];
        SignedIn.runUntil(() -> (row[0] = find(list.findViewById(R.id.list), name)) != null);
        while (!(row[0].getParent() instanceof RecyclerView)) row[0] = (View) row[0].getParent();
        row[0].performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(WorkspaceDetailActivity.class.getName(), open.getComponent().getClassName());

        WorkspaceDetailActivity detail = Robolectric.buildActivity(WorkspaceDetailActivity.class, open).setup().get();
        // the space's name heads the screen, and its note is listed in it
        SignedIn.runUntil(() -> find(laidOut(detail), "Agenda of " + name) != null);
        assertTrue(find(detail.getWindow().getDecorView(), "Agenda of " + name) != null);
        assertTrue(find(detail.getWindow().getDecorView(), name) != null);
    }

    /** The screen after a layout pass, which puts the list's rows in it. */
    private static View laidOut(WorkspaceDetailActivity activity) {
        // EXACTLY specs force a 1080 × 1920 size, and layout at the same bounds lets the
        // RecyclerView bind the rows that fit.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return screen;
    }

    /**
     * Returns the first TextView, in depth-first order, whose text equals the given text exactly,
     * or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
