package com.evernote.messaging.notesoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Shared with me, opened from the notebook screen, finds its account's component through the receivers of the
 * process's start and reads what others shared (nothing here): it shows its empty state.
 */
@RunWith(AppTestRunner.class)
public class SharedWithMeTest {

    @Test
    public void opensFromNotebookScreenWithItsEmptyState() throws Exception {
        SignedIn.signedIn();
        NotebookActivity notebooks = Robolectric.buildActivity(NotebookActivity.class).setup().get();
        notebooks.findViewById(R.id.share_with_me).performClick();
        Intent open = shadowOf(notebooks).getNextStartedActivity();
        SharedWithMeActivity shared = Robolectric.buildActivity(SharedWithMeActivity.class, open).setup().get();
        String empty = shared.getString(R.string.shared_is_empty_title);
        SignedIn.runUntil(() -> shared.findViewById(R.id.empty_view_title) != null
                && empty.contentEquals(((TextView) shared.findViewById(R.id.empty_view_title)).getText()));
        TextView title = shared.findViewById(R.id.empty_view_title);
        assertEquals(empty, title.getText().toString());
        assertTrue(title.isShown());
    }
}
