package com.evernote.ui.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.util.Global2;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Notebooks: the notebook screen's "new notebook" dialog makes a notebook row in the account's database, for a valid name. */
@RunWith(AppTestRunner.class)
public class NotebookCreateTest {

    @Test
    public void newNotebookDialogCreatesNotebook() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Travel " + System.nanoTime();

        NotebookActivity activity = submitInNewNotebookDialog(name);

        SignedIn.runUntil(() -> { try { return count(account, name) > 0; } catch (Exception e) { return false; } });
        assertEquals(1, count(account, name));
        // The screen's list shows it.
        SignedIn.runUntil(() -> shows(activity.getWindow().getDecorView(), name));
        assertTrue(shows(activity.getWindow().getDecorView(), name));
    }

    @Test
    public void nameWithControlCharacterIsRefused() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Travel\t" + System.nanoTime();

        submitInNewNotebookDialog(name);

        String refused = RuntimeEnvironment.getApplication().getString(R.string.invalid_nb_msg);
        SignedIn.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(refused, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(0, count(account, name));
    }

    /** Opens the notebook screen, picks "new notebook" and saves the name in its dialog. */
    private static NotebookActivity submitInNewNotebookDialog(String name) throws Exception {
        NotebookActivity activity = Robolectric.buildActivity(NotebookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotebookActivity.class)).setup().get();
        SignedIn.runUntil(() -> activity.getCurrentFragment() instanceof NotebookFragment);
        NotebookFragment fragment = (NotebookFragment) activity.getCurrentFragment();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.new_notebook));
        SignedIn.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.name) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static int count(Account account, String name) throws Exception {
        try (Cursor c = account.getDatabaseHelperInstance().getReadableDatabase()
                .query("notebooks", new String[]{"guid"}, "name=?", new String[]{name}, null, null, null)) {
            return c.getCount();
        }
    }
}
