package com.obnevio.supernote.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.skittles.NoteType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obnevio.oldEverTask.R;

import app.ui.NoteLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The block editor (super note), opened from the main page's new-note menu. */
@RunWith(AppTestRunner.class)
public class SuperNoteTest {

    @Test
    public void superNoteEntryOpensTheBlockEditorAndItsBlocksSheet() throws Exception {
        SignedIn.signedIn();
        Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteType.SUPER_NOTE, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(String.valueOf(activity.getMainFragment()), activity.getMainFragment() instanceof SuperNoteFragment);
        View editor = activity.getMainFragment().getView();
        assertTrue(editor.findViewById(R.id.note_content) instanceof RichTextComposerCe);
        // The formatting bar's modules button opens the sheet of blocks to insert.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(editor.findViewById(R.id.bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        editor.findViewById(R.id.modules).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, sheet.getState());
    }
}
