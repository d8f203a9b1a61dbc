package com.evernote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mine.fragment.MineFragment;
import com.obnevio.search.fragment.SearchFragment;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the Application's onCreate, the launcher's splash screen and its privacy consent. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForPrivacyConsentFirst() throws InterruptedException {
        Evernote app = (Evernote) RuntimeEnvironment.getApplication();
        assertSame(app, Evernote.getInstance());

        TaskHomeActivity main = startAndAgree();
        // Its page is built; with no account signed in, a page that needs one closes again.
        assertNotNull(main.findViewById(R.id.task_title_bar));
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedInStartShowsTheMainPage() throws Exception {
        SignedIn.signedIn();
        // The agreement is kept per account region, so the splash asks again for the signed-in account.
        TaskHomeActivity main = startAndAgree();
        assertFalse(main.isFinishing());
        assertTrue(((TextView) main.findViewById(R.id.home_header_view_name)).getText().toString().startsWith("Hi"));
        RecyclerView lists = main.findViewById(R.id.rv_task_list);
        SignedIn.runUntil(() -> lists.getAdapter().getItemCount() > 0);
        assertTrue(lists.getAdapter().getItemCount() > 0);

        // The tabbed shell, as the app opens it, shows its tab bar over the home tab.
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tabs.isFinishing());
        assertTrue(tabs.isMainTabVisibleFlag());
        assertTrue(tabs.findViewById(R.id.maintab_p3).isShown());
        assertSame(tabs.getHomeFragment(), tabs.getCurrentFragment());
        assertEquals(0, tabs.getCurrentTabIndex());
        // The tab row lies at the screen's bottom, right below the tab's content; its add button opens the note
        // menu, whose new-note button takes the add button's place and opens a new note.
        View row = tabs.findViewById(R.id.maintab_container);
        View content = tabs.findViewById(R.id.main_frame);
        int[] rowAt = new int[2];
        int[] contentAt = new int[2];
        row.getLocationInWindow(rowAt);
        content.getLocationInWindow(contentAt);
        assertEquals(contentAt[1] + content.getHeight(), rowAt[1]);
        // the page's bottom (a running sync's progress bar, when shown, lies below the page)
        View page = tabs.findViewById(R.id.contentLayout);
        int[] pageAt = new int[2];
        page.getLocationInWindow(pageAt);
        assertEquals(pageAt[1] + page.getHeight(), rowAt[1] + row.getHeight());
        tabs.findViewById(R.id.maintab_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View newNote = tabs.findViewById(R.id.maintab_menu_new_note);
        assertTrue(tabs.findViewById(R.id.main_tab_menu_view).isShown());
        assertTrue(newNote.isShown() && newNote.getHeight() > 0);
        // its first entry, the text note, reads its label with no placeholder left in it
        RecyclerView entries = tabs.findViewById(R.id.main_tab_menu_view).findViewById(R.id.recycler_view);
        String first = ((TextView) entries.getChildAt(0).findViewById(R.id.title)).getText().toString();
        assertEquals(tabs.getString(NoteType.TEXT.getText()), first);
        assertFalse(first, first.contains("%"));
        newNote.performClick();
        assertEquals(NewNoteActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // Its Search and Mine tabs, as a tap selects them, each show their page.
        tabs.findViewById(R.id.maintab_p1).performClick();
        SignedIn.runUntil(() -> tabs.getCurrentFragment() instanceof SearchFragment);
        // the search page, an activity whose window the tab embeds, with its list of notes
        ViewGroup embedded = tabs.getCurrentFragment().getView().findViewById(R.id.fragment_container);
        View results = embedded.getChildAt(0).findViewById(R.id.note_list_listview);
        assertTrue(results.getContext() instanceof SearchActivity);
        assertTrue(results.isShown());
        tabs.findViewById(R.id.maintab_p3).performClick();
        SignedIn.runUntil(() -> tabs.getCurrentFragment() instanceof MineFragment);
        TextView accountType = tabs.getCurrentFragment().getView().findViewById(R.id.mine_account_type);
        assertTrue(accountType.isShown());
        assertEquals(tabs.getString(R.string.redesign_account_basic), accountType.getText().toString());
        TextView version = tabs.getCurrentFragment().getView().findViewById(R.id.mine_current_version);
        assertTrue(version.getText().toString().startsWith(tabs.getString(R.string.version_number, "1.0")));

        // For an account of the public-notes feed with its home page on (the service's settings), the app's first
        // trip to the background (its lifecycle tracker's call when its last activity stops) fetches the user's
        // profile, and both headers greet the user by name.
        RuntimeEnvironment.getApplication().getSharedPreferences(Global2.accountManager().getAccount().getUserId()
                + ".pref", Context.MODE_PRIVATE).edit().putBoolean("hasAccountFlag", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putBoolean("discovery_homepage_visible", true).commit();
        ((Evernote) RuntimeEnvironment.getApplication()).onAppPaused();
        TextView greeting = main.findViewById(R.id.home_header_view_name);
        SignedIn.runUntil(() -> greeting.getText().toString().equals("Hi " + SignedIn.USERNAME));
        assertEquals("Hi " + SignedIn.USERNAME, greeting.getText().toString());
        tabs.findViewById(R.id.maintab_p0).performClick();
        SignedIn.runUntil(() -> tabs.getCurrentFragment() == tabs.getHomeFragment());
        assertEquals("Hi " + SignedIn.USERNAME,
                ((TextView) tabs.findViewById(R.id.homeHeaderView).findViewById(R.id.home_header_view_name)).getText().toString());
    }

    @Test
    public void decliningPrivacyKeepsTheAppOffTheNetwork() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedIn.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dialog_refuse).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The splash stays behind its mask, no main page opens, and the app's connections are refused.
        assertEquals(View.VISIBLE, home.findViewById(R.id.privacy_policy_mask).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertThrows(IOException.class, () -> new URL("http://localhost/").openConnection());
    }

    /** Launches the splash from the launcher intent, agrees to privacy and opens the main page it starts. */
    private static TaskHomeActivity startAndAgree() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();

        // The splash stays for its second, then the launch flow goes on from a waiting worker thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedIn.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PrivacyDialog);
        assertTrue(consent.isShowing());

        // Agreeing opens the main page.
        consent.findViewById(R.id.privacy_dialog_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TaskHomeActivity.class.getName(), next.getComponent().getClassName());
        TaskHomeActivity main = Robolectric.buildActivity(TaskHomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
