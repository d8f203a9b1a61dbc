package com.obnevio.supernote.note;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.skittles.NoteType;

import app.ui.NoteLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The block editor (super note), opened from the main page's new-note menu. */
@RunWith(AppTestRunner.class)
public class SuperNoteTest {

    @Test
    public void superNoteEntryOpensTheBlockEditor() throws Exception {
        SignedIn.signedIn();
        Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteType.SUPER_NOTE, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(activity.getMainFragment()), activity.getMainFragment() instanceof SuperNoteFragment);
    }
}
