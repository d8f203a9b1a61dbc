package com.obnevio.supernote.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.AttachmentCe;
import com.evernote.ui.skittles.NoteType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obnevio.oldEverTask.R;

import app.ui.NoteLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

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

    @Test
    public void renamingAnAttachmentWithoutExtensionTakesTheNameTyped() throws Exception {
        SignedIn.signedIn();
        Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteType.SUPER_NOTE, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SuperNoteFragment fragment = (SuperNoteFragment) activity.getMainFragment();
        File file = new File(activity.getCacheDir(), "minutes");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        AttachmentCe attachment = new AttachmentCe(activity, Uri.fromFile(file), 0, "minutes",
                "application/octet-stream", file.length(), null, new byte[]{1, 2, 3, 4});
        ((RichTextComposerCe) fragment.getView().findViewById(R.id.note_content)).insertAttachment(attachment, false);

        // The block's rename option: a file named without an extension is renamed to the name typed, as it is.
        fragment.previewAttachment(attachment.getHashHex(), null, "minutes");
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("minutes", ((EditText) rename.findViewById(R.id.edt_insert)).getText().toString());
        ((EditText) rename.findViewById(R.id.edt_insert)).setText("notes");
        rename.findViewById(R.id.insert).performClick();
        SignedIn.runUntil(() -> !rename.isShowing());
        assertEquals("notes", attachment.fileName);
    }
}
