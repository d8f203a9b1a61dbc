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
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.client.LinkedNotebookSyncTest;
import com.evernote.messages.MessageCardDialog2;
import com.evernote.util.Global2;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

import loopback.LoopbackService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Notebooks: the notebook screen's "new notebook" dialog makes a notebook row in the account's database, for a valid
 * name; the list's item menu (long press) renames, deletes or stacks one, and a sync takes that to the service;
 * making one offline from that menu shows a basic account the offline upsell; a joined notebook's menu offers a joined
 * notebook's items.
 */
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
        // on a 1080x1920 screen the list fills the screen below its bars, and the row shows the name and note count alone
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertTrue(activity.findViewById(R.id.list).getHeight() > 1920 / 2);
        assertEquals("[" + name + ", 0]", texts(row(screen, name), new ArrayList<>()).toString());
    }

    @Test
    public void joinedNotebookMenuOffersItsOwnItems() throws Exception {
        String name = "Joined " + System.nanoTime();
        LinkedNotebookSyncTest.join(name, "Agenda " + System.nanoTime());

        // the joined notebook's long-press menu leaves out what only a notebook of one's own or a stack takes
        List<Integer> shown = itemMenu(open(), name);
        assertTrue(shown.toString(), shown.contains(R.id.leave_notebook) && shown.contains(R.id.sync_preferences)
                && !shown.contains(R.id.enable_offline_sync) && !shown.contains(R.id.disable_offline_sync)
                && !shown.contains(R.id.rename_stack) && !shown.contains(R.id.delete_notebook));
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

    @Test
    public void renameFromItemMenuRenamesOnService() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Trips " + System.nanoTime();
        NotebookActivity activity = synced(account, name);
        String guid = guid(account, name);

        // its long-press menu offers what a notebook of one's own takes, and not a shared notebook's or a stack's items
        List<Integer> shown = itemMenu(activity, name);
        assertTrue(shown.toString(), shown.contains(R.id.rename_notebook) && !shown.contains(R.id.leave_notebook)
                && !shown.contains(R.id.sync_preferences) && !shown.contains(R.id.rename_stack));

        Dialog dialog = pickFromItemMenu(activity, name, R.id.rename_notebook, R.id.name);
        ((EditText) dialog.findViewById(R.id.name)).setText(name + " renamed");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.runUntil(() -> { try { return guid(account, name + " renamed", 1) != null; } catch (Exception e) { return false; } });
        syncFromMenu(activity);

        // the sync marks the row clean after the service has the new name
        SignedIn.runUntil(() -> {
            try {
                return (name + " renamed").equals(service.getNotebookName(guid)) && guid(account, name + " renamed") != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(guid, guid(account, name + " renamed"));
        assertEquals(name + " renamed", service.getNotebookName(guid));
    }

    @Test
    public void deleteFromItemMenuExpungesOnService() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Old " + System.nanoTime();
        NotebookActivity activity = synced(account, name);
        String guid = guid(account, name);

        Dialog dialog = pickFromItemMenu(activity, name, R.id.delete_notebook, R.id.delete_confirm_edit_text);
        ((EditText) dialog.findViewById(R.id.delete_confirm_edit_text)).setText(activity.getString(R.string.delete));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.runUntil(() -> { try { return count(account, name, "deleted=1 AND dirty=1") > 0; } catch (Exception e) { return false; } });
        syncFromMenu(activity);

        SignedIn.runUntil(() -> { try { return count(account, name) == 0; } catch (Exception e) { return false; } });
        assertEquals(0, count(account, name));
        assertEquals(null, service.getNotebookName(guid));
    }

    @Test
    public void newStackFromItemMenuStacksNotebookOnService() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Stacked " + System.nanoTime();
        String stack = "Stack " + System.nanoTime();
        NotebookActivity activity = synced(account, name);
        String guid = guid(account, name);

        Dialog dialog = pickFromItemMenu(activity, name, R.id.new_stack, R.id.edit_stack);
        ((EditText) dialog.findViewById(R.id.edit_stack)).setText(stack);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.runUntil(() -> { try { return stack.equals(stack(account, guid)); } catch (Exception e) { return false; } });
        syncFromMenu(activity);

        SignedIn.runUntil(() -> stack.equals(service.getNotebookStack(guid)));
        assertEquals(stack, stack(account, guid));
        assertEquals(stack, service.getNotebookStack(guid));

        // another notebook goes into that stack from its item menu, which lists the stacks there are
        String other = "Moved " + System.nanoTime();
        submitInNewNotebookDialog(other);
        SignedIn.runUntil(() -> { try { return count(account, other) > 0; } catch (Exception e) { return false; } });
        AlertDialog stacks = (AlertDialog) pickFromItemMenu(open(), other, R.id.move_stack,
                androidx.appcompat.R.id.select_dialog_listview);
        ListView names = stacks.getListView();
        int at = 0;
        while (!stack.equals(names.getAdapter().getItem(at))) {
            at++;
        }
        names.performItemClick(null, at, at);
        SignedIn.runUntil(() -> { try { return count(account, other, "stack='" + stack + "'") > 0; } catch (Exception e) { return false; } });
        assertEquals(1, count(account, other, "stack='" + stack + "'"));
    }

    @Test
    public void offlineFromItemMenuShowsUpsellToBasicAccount() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Away " + System.nanoTime();
        submitInNewNotebookDialog(name);
        SignedIn.runUntil(() -> { try { return count(account, name) > 0; } catch (Exception e) { return false; } });

        Dialog dialog = pickFromItemMenu(open(), name, R.id.enable_offline_sync, R.id.body);

        assertTrue(dialog instanceof MessageCardDialog2 && dialog.isShowing());
        assertEquals(0, count(account, name, "offline=1"));
    }

    /**
     * Makes a notebook in the notebook screen (which then opens it, closing the screen), waits for the sync
     * opens the notebook screen again and syncs from its menu, which sends the notebook to the service (and gives
     * it the service's guid), then opens a notebook screen that lists it under that guid.
     */
    private static NotebookActivity synced(Account account, String name) throws Exception {
        submitInNewNotebookDialog(name);
        SignedIn.runUntil(() -> { try { return count(account, name) > 0; } catch (Exception e) { return false; } });
        syncFromMenu(open());
        SignedIn.runUntil(() -> { try { return guid(account, name) != null; } catch (Exception e) { return false; } });
        return open();
    }

    /** Long-presses the notebook's row of the list and picks the item of its menu; returns the dialog that item opens. */
    private static Dialog pickFromItemMenu(NotebookActivity activity, String name, int item, int dialogView) throws Exception {
        SignedIn.runUntil(() -> row(activity.getWindow().getDecorView(), name) != null);
        row(activity.getWindow().getDecorView(), name).performLongClick();
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
        SignedIn.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(dialogView) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Long-presses the notebook's row of the list and answers the ids of the items its menu shows. */
    private static List<Integer> itemMenu(NotebookActivity activity, String name) throws Exception {
        SignedIn.runUntil(() -> row(activity.getWindow().getDecorView(), name) != null);
        row(activity.getWindow().getDecorView(), name).performLongClick();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            shown.add(((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId());
        }
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }

    /** The texts that the view shows, in order: its own and those of its children that are not hidden. */
    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    private static NotebookActivity open() {
        return Robolectric.buildActivity(NotebookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotebookActivity.class)).setup().get();
    }

    /** The notebook screen's "sync" menu item. */
    private static void syncFromMenu(NotebookActivity activity) {
        ((NotebookFragment) activity.getCurrentFragment()).onOptionsItemSelected(new RoboMenuItem(R.id.sync));
    }

    /** The long-clickable row that the notebook list's adapter makes for the notebook of that name. */
    private static View row(View view, String name) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null && row.isLongClickable() && find(row, name)) {
                    return row;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The guid of the synced (usn > 0), not deleted notebook row of that name, null when there is none. */
    private static String guid(Account account, String name) throws Exception {
        return guid(account, name, 0);
    }

    /** The guid of the notebook row of that name with that dirty flag, null when there is none. */
    private static String guid(Account account, String name, int dirty) throws Exception {
        try (Cursor c = account.getDatabaseHelperInstance().getReadableDatabase()
                .query("notebooks", new String[]{"guid"}, "name=? AND usn>0 AND deleted=0 AND dirty=" + dirty, new String[]{name}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The stack column of the notebook row with that guid. */
    private static String stack(Account account, String guid) throws Exception {
        try (Cursor c = account.getDatabaseHelperInstance().getReadableDatabase()
                .query("notebooks", new String[]{"stack"}, "guid=?", new String[]{guid}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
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
        return count(account, name, "1");
    }

    private static int count(Account account, String name, String where) throws Exception {
        try (Cursor c = account.getDatabaseHelperInstance().getReadableDatabase()
                .query("notebooks", new String[]{"guid"}, "name=? AND " + where, new String[]{name}, null, null, null)) {
            return c.getCount();
        }
    }
}
