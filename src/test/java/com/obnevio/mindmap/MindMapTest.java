package com.obnevio.mindmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;

import androidx.cardview.widget.CardView;

import com.evernote.AppTestRunner;
import com.evernote.android.ce.event.MindMapModeChangedEvent;
import com.evernote.android.ce.event.OpenNodeLinkEvent;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NoteActivity;
import com.evernote.ui.notelist.NoteListTest;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.Global2;
import com.obnevio.mindmap.paywall.MindMapPayWall;
import com.obnevio.oldEverTask.R;

import app.content.ContentClass;
import app.ui.NoteLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void exportOfANewUnsavedMindMapShowsThePayWallToAnUnpaidAccount() throws Exception {
        SignedIn.signedIn();
        Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteType.MIND_MAP, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MindMapFragment map = (MindMapFragment) activity.getMainFragment();

        // The note has no guid until it is saved; the pay wall still opens.
        map.onOptionsItemSelected(new RoboMenuItem(R.id.export_to_img));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MindMapPayWall));
    }

    /** Opens a saved note of the signed-in user's as a mind map. */
    private static MindMapFragment openMindMap() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String guid = NoteListTest.note(account, NoteListTest.notebook(account, "Map book"), "Map", System.currentTimeMillis());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class);
        intent.putExtra("GUID", guid);
        ContentClass.MIND_MAPPING.putIntoIntent(intent);
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MindMapFragment) activity.getMainFragment();
    }

    @Test
    public void modeReportedInAnotherLetterCaseIsTakenUp() throws Exception {
        MindMapFragment map = openMindMap();

        // The editor reports each mode in its own letter case; the screen follows it.
        new MindMapModeChangedHandler(map).invoke(new MindMapModeChangedEvent("MindMap"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MindMapMode.MINDMAP, map.getViewModel().getModeLiveData().getValue());
        new MindMapModeChangedHandler(map).invoke(new MindMapModeChangedEvent("Outline"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MindMapMode.OUTLINE, map.getViewModel().getModeLiveData().getValue());
    }

    @Test
    public void closeIconClosesTheLinkDialog() throws Exception {
        MindMapFragment map = openMindMap();

        // The node bar's link button opens the link search dialog.
        map.getView().findViewById(R.id.mindmap_bottom_bar).findViewById(R.id.link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesTheLinkMenu() throws Exception {
        MindMapFragment map = openMindMap();
        // The edit button puts the saved map into edit mode.
        map.onEditSkittleRequested();
        shadowOf(Looper.getMainLooper()).idle();

        // A link tapped while editing the map opens the menu of preview, edit, delete and cancel.
        new MindMapOpenNodeLinkHandler(map).invoke(new OpenNodeLinkEvent("web", "Site", "http://example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }
}
