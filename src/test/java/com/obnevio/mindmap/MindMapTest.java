package com.obnevio.mindmap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.cardview.widget.CardView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.note.composer.NoteActivity;
import com.obnevio.oldEverTask.R;

import app.content.ContentClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A mind-map note, opened as the app's lists open a note (its content class in the intent), gets the mind-map editor. */
@RunWith(AppTestRunner.class)
public class MindMapTest {

    @Test
    public void mindMapNoteOpensInTheMindMapEditor() throws Exception {
        SignedIn.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class);
        intent.putExtra("note_guid", "mind-map-note");
        ContentClass.MIND_MAPPING.putIntoIntent(intent);
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(String.valueOf(activity.getMainFragment()), activity.getMainFragment() instanceof MindMapFragment);
        // its node bar (add child, sibling, indent, link), bound by the mind-map toolbar
        assertTrue(activity.getMainFragment().getView().findViewById(R.id.mindmap_bottom_bar) instanceof CardView);
        assertTrue(activity.getMainFragment().getView().findViewById(R.id.child).hasOnClickListeners());
    }
}
