package com.evernote.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;

import com.evernote.AppPreferences;
import com.evernote.AppTestRunner;
import com.evernote.PreferenceRegistry;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.SyncService;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotificationsPreferenceFragment;
import com.evernote.ui.SearchAndStoragePreferenceFragment;
import com.evernote.ui.SyncPreferenceFragment;
import com.evernote.messages.ExploreEvernoteActivity;
import com.evernote.messages.MessageCardTest;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.HelpPreferenceFragment;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.notelist.NoteListTest;
import com.evernote.ui.widget.DarkModePreferenceFragment;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mine.fragment.MineFragment;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import java.util.List;
import java.util.UUID;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import app.account.Note;
import app.account2.ItemPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The settings screen and its pages: dark mode, the PIN lock and fingerprint, notifications, search, sync, help. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    public void darkModePageAppliesNightMode() throws Exception {
        SignedIn.signedIn();
        // from the tab shell, showing a note of the user's, through its Mine tab's Settings
        Account account = Global2.accountManager().getAccount();
        // The random UUID keeps the title unique; it is a one-item list because
        // NoteListTest.shownOf compares lists of shown titles.
        List<String> titles = List.of("Dusk " + UUID.randomUUID());
        NoteListTest.note(account, NoteListTest.notebook(account, "Evening"), titles.get(0), System.currentTimeMillis());
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        // The shell must list the note before the tab is changed, so the recreated shell can later
        // be checked against the same titles.
        SignedIn.runUntil(() -> NoteListTest.shownOf(shell.get(), titles).equals(titles));
        // This tab shows the Mine page, whose settings row starts the settings screen.
        shell.get().findViewById(R.id.maintab_p3).performClick();
        SignedIn.runUntil(() -> shell.get().getCurrentFragment() instanceof MineFragment);
        shell.get().getCurrentFragment().getView().findViewById(R.id.mine_settings).performClick();
        // nextStarted takes the settings intent from the application's started-activity queue,
        // skipping the others, and the settings activity is then built from it.
        EvernotePreferenceActivity headers = Robolectric.buildActivity(EvernotePreferenceActivity.class,
                nextStarted(EvernotePreferenceActivity.class.getName())).setup().get();
        // Runs pending main-thread work so the header list has been filled before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = headers.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object header = list.getAdapter().getItem(i);
            // Headers are matched by the fragment class they open, not by their position or title.
            if (header instanceof PreferenceActivity.Header && DarkModePreferenceFragment.class.getName()
                    .equals(((PreferenceActivity.Header) header).fragment)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        // Tapping the header starts a second settings activity, which shows that page through
        // EXTRA_SHOW_FRAGMENT.
        Intent pageIntent = nextStarted(EvernotePreferenceActivity.class.getName());
        assertEquals(DarkModePreferenceFragment.class.getName(), pageIntent.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, pageIntent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The page activity holds one fragment, so the first fragment is the dark mode page.
        DarkModePreferenceFragment page = (DarkModePreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        clickPreference(page, "SWITCH_DARK_MODE");
        // Answers the dialog the switch opens by picking its first item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity started so far, so the next started intent read below is the one
        // the done action starts.
        while (shadowOf(settings).getNextStartedActivity() != null) {
        }
        // The done action asks for confirmation; its positive button applies the choice.
        settings.mToolBar.getMenu().performIdentifierAction(R.id.dark_mode_done, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceRegistry.useDarkTheme.value());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Applying starts the package's launch activity again; its component is compared, not its
        // flags.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(settings.getPackageManager().getLaunchIntentForPackage(settings.getPackageName()).getComponent(),
                restart.getComponent());
        // the open shell is recreated dark, with the user's notes
        SignedIn.runUntil(() -> NoteListTest.shownOf(shell.get(), titles).equals(titles));
        assertEquals(titles, NoteListTest.shownOf(shell.get(), titles));
        // uiMode packs several fields, so the night bits are masked out before comparing.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                shell.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // home's message card stays readable: its title against its background
        View card = MessageCardTest.shownCard(shell.get().findViewById(R.id.note_list_listview));
        // The card's background is a GradientDrawable, and its fill color is read from its color
        // state list.
        int background = ((GradientDrawable) card.getBackground()).getColor().getDefaultColor();
        int text = ((TextView) card.findViewById(R.id.title)).getCurrentTextColor();
        // The contrast ratio runs from 1, for equal colors, to 21, for black on white; the title
        // must reach at least 4.5 against the card fill.
        assertTrue(ColorUtils.calculateContrast(text, background) >= 4.5);
    }

    @Test
    public void pinLockPageSetsPinThenLockedScreensAskForIt() throws Exception {
        SignedIn.signedIn();
        // Opens settings straight on the security page, the way its header would.
        ActivityController<EvernotePreferenceActivity> controller = Robolectric.buildActivity(
                EvernotePreferenceActivity.class, settingsIntent(SecurityPreferenceFragment.class)).setup();
        EvernotePreferenceActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);

        // Switching the PIN on does not check the switch at once; it starts the PIN chooser for a
        // result.
        clickPreference(page, "PIN_ENABLED");
        Intent setPin = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(PinLockActivity.MODE_SET_PIN, setPin.getIntExtra(PinLockActivity.EXTRA_MODE, -1));
        PinLockActivity chooser = Robolectric.buildActivity(PinLockActivity.class, setPin).setup().get();
        // The same PIN is entered twice; after the second entry the chooser finishes with OK.
        enterPin(chooser, "1234");
        enterPin(chooser, "1234");
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Robolectric does not pass the chooser's result back by itself, so receiveResult hands it
        // to settings, which then checks the switch and stores the PIN.
        shadowOf(settings).receiveResult(setPin, Activity.RESULT_OK, null);
        assertTrue(((TwoStatePreference) page.findPreference("PIN_ENABLED")).isChecked());
        assertTrue(PinLockHelper.isPinSet(settings));

        clickPreference(page, "PIN_TIMEOUT");
        // Picks the first timeout entry, which is stored as the string "0".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", AppPreferences.getDefaultString("PIN_TIMEOUT", null));
        // Sends the screen to the background, which starts the clock for the timeout.
        controller.pause().stop();
        // Lets a few milliseconds pass after the stop, so the timeout of "0" has run out when the
        // next screen opens.
        Thread.sleep(5);

        EvernotePreferenceActivity locked = Robolectric.buildActivity(EvernotePreferenceActivity.class,
                settingsIntent(SecurityPreferenceFragment.class)).setup().get();
        // The new screen asks for the PIN before showing anything, as its first started-for-result
        // activity.
        Intent unlock = shadowOf(locked).getNextStartedActivityForResult().intent;
        assertEquals(PinLockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(PinLockActivity.MODE_UNLOCK, unlock.getIntExtra(PinLockActivity.EXTRA_MODE, -1));
        PinLockActivity pinPad = Robolectric.buildActivity(PinLockActivity.class, unlock).setup().get();
        // A wrong PIN keeps the pad open.
        enterPin(pinPad, "9999");
        assertFalse(pinPad.isFinishing());
        enterPin(pinPad, "1234");
        assertTrue(pinPad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pinPad).getResultCode());
        // With the unlock result delivered, the locked screen stays open instead of finishing.
        shadowOf(locked).receiveResult(unlock, Activity.RESULT_OK, null);
        assertFalse(locked.isFinishing());

        // Unlocked: the next screen opened while this one shows asks for no PIN.
        while (shadowOf(locked).getNextStartedActivity() != null) {
        }
        EvernotePreferenceActivity next = Robolectric.buildActivity(EvernotePreferenceActivity.class,
                settingsIntent(SecurityPreferenceFragment.class)).setup().get();
        // Every activity the next screen starts is checked; none may be the PIN pad.
        for (Intent started; (started = shadowOf(next).getNextStartedActivity()) != null; ) {
            assertNotEquals(PinLockActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void tooManyWrongPinsLockThePinPad() throws Exception {
        // Stores a PIN directly; no sign-in or settings screen is needed for the pad alone.
        PinLockHelper.setPin(RuntimeEnvironment.getApplication(), "2468");
        Intent unlock = new Intent(RuntimeEnvironment.getApplication(), PinLockActivity.class)
                .putExtra(PinLockActivity.EXTRA_MODE, PinLockActivity.MODE_UNLOCK);
        PinLockActivity pinPad = Robolectric.buildActivity(PinLockActivity.class, unlock).setup().get();
        // Runs one attempt fewer than the limit, so with a limit of 5 it enters 4 wrong PINs and
        // the pad is still open to input.
        for (int i = 1; i < PinLockHelper.MAX_INCORRECT_ATTEMPTS_ALLOWED; i++) {
            enterPin(pinPad, "1111");
        }
        assertFalse(PinLockHelper.isPinPadLocked(pinPad));
        // The attempt that reaches the limit locks the pad.
        enterPin(pinPad, "1111");
        assertTrue(PinLockHelper.isPinPadLocked(pinPad));

        // While locked, even the right PIN does not finish the pad.
        enterPin(pinPad, "2468");
        assertFalse(pinPad.isFinishing());
    }

    @Test
    public void notificationsSearchAndSyncPagesOpenWithTheirRows() throws Exception {
        SignedIn.signedIn();
        PreferenceFragment notifications = page(NotificationsPreferenceFragment.class);
        // the quick note switch puts the quick note in the notification bar
        clickPreference(notifications, "quickNoteNotification");
        // The notification manager holds exactly one notification after the switch is turned on.
        assertEquals(1, shadowOf(notifications.getActivity().getSystemService(NotificationManager.class)).size());

        // a free account is offered the upgrade below the search page's rows
        PreferenceFragment search = page(SearchAndStoragePreferenceFragment.class);
        // The upgrade button lies in the page's own view, outside the preference rows.
        View upgrade = search.getView().findViewById(R.id.search_upsell_upgrade_button);
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.search_upsell_container_view).getVisibility());
        upgrade.performClick();
        // The upgrade opens a view intent rather than a screen of the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(search.getActivity()).getNextStartedActivity().getAction());

        // the sync page's status row shows how the last sync (a manual one, as the app starts it) went: the message of its end
        AccountInfo2 info = Global2.accountManager().getAccount().info();
        // Cuts the format string at its first placeholder; a text like "Done %s" would leave "Done
        // ", a prefix that does not depend on the time filled in.
        String completed = RuntimeEnvironment.getApplication().getString(R.string.last_sync_completed).split("%")[0];
        // The sync is started the same way the app starts a manual sync.
        SyncService.startSync(RuntimeEnvironment.getApplication(), new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // String.valueOf turns a missing message into "null" instead of throwing, so the wait
        // keeps polling until the sync ends.
        SignedIn.runUntil(() -> String.valueOf(info.getSyncStatus().getMessage()).startsWith(completed));
        // The sync page is opened only after the sync ended, so its status row is built from the
        // new status.
        Preference status = page(SyncPreferenceFragment.class).findPreference("sync_status");
        assertEquals("Sync status", status.getTitle().toString());
        assertTrue(String.valueOf(status.getSummary()).startsWith(completed));
        // The summary is the status message unchanged, not only a text with the same prefix.
        assertEquals(info.getSyncStatus().getMessage(), String.valueOf(status.getSummary()));
    }

    @Test
    public void clearCacheTakesASyncedNotesFileOffTheDevice() throws Exception {
        SignedIn.signedIn();
        // the device has room, so nothing but the user clears the cache
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        ItemPayload auth = SignedIn.session();
        Note note = new Note();
        note.setTitle("Receipts " + UUID.randomUUID());
        // attachText attaches a text file to the note and returns its hash, which the en-media
        // element refers to.
        String hash = SignedIn.attachText(note, "bread 2.40");
        note.setContent("<en-note>the shop's receipt<en-media type=\"text/plain\" hash=\"" + hash + "\"/></en-note>");
        // The note is created on the service; the device receives it only through the sync below.
        String guid = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir()).createNote(auth.getAuthenticationToken(), note).getGuid();
        Account account = Global2.accountManager().getAccount();
        SyncService.startSync(RuntimeEnvironment.getApplication(), new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // A one-element array lets the lambda hand the found resource guid back out.
        String[] resourceGuid = new String[1];
        // Waits until sync has stored the note's resource row locally.
        SignedIn.runUntil(() -> (resourceGuid[0] = resourceOf(account, guid)) != null);
        // The local path of the resource's file, checked for existence before and after clearing.
        File file = new File(account.getLocalStore().findResourceFile(resourceGuid[0], false, false));
        // Opening the file first makes sure the file exists on the device before the cache is
        // cleared.
        assertEquals("bread 2.40", openTheFile(account, guid, hash));
        assertTrue(file.exists());

        clickPreference(page(SearchAndStoragePreferenceFragment.class), "ClearCache");
        // Clearing runs off the click, so the test waits until the file is gone.
        SignedIn.runUntil(() -> !file.exists());
        assertFalse(file.exists());

        // opened again, the file comes from the service
        assertEquals("bread 2.40", openTheFile(account, guid, hash));
        // Opening the note after the clear brings the file back to the same path.
        assertTrue(file.exists());
    }

    /**
     * Returns the guid of the first resource row of the note, or null while sync has stored none.
     */
    private static String resourceOf(Account account, String noteGuid) {
        try (Cursor c = account.queries().query(ProviderUris.ResourceUris.resourcesUri, new String[]{"guid"}, "note_guid=?",
                new String[]{noteGuid}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens the note and taps its file, as the note's page tells the editor; returns what the app it opens in reads. */
    private static String openTheFile(Account account, String guid, String hash) throws Exception {
        // Builds the note screen from the app's own view-note intent for that guid.
        NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class,
                account.getNotesHelper().getViewNoteIntent(guid, true)).setup().get();
        CeNoteFragment editor = (CeNoteFragment) note.getMainFragment();
        // Waits until the editor's composer exists and knows the attachment with that hash.
        SignedIn.runUntil(() -> editor.composer != null && editor.composer.findAttachmentByHash(hash) != null);
        // Clears earlier started activities, so the one seen next is the viewer the tap starts.
        shadowOf(note).clearNextStartedActivities();
        ((NoteEditorBridge) shadowOf(((RichTextComposerCe) editor.composer).webView).getJavascriptInterface("noteEditor"))
                .handleJavascriptEvent("openLink", "{\"hash\":\"" + hash + "\"}");
        SignedIn.runUntil(() -> shadowOf(note).peekNextStartedActivity() != null);
        // Reads the data URI of the started viewer through the content resolver and decodes its
        // bytes as UTF-8.
        try (InputStream in = note.getContentResolver().openInputStream(shadowOf(note).getNextStartedActivity().getData())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The settings page of that fragment, opened as its header opens it. */
    private static PreferenceFragment page(Class<? extends PreferenceFragment> fragment) {
        // Uses settingsIntent, so the page opens as its header would open it.
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class,
                settingsIntent(fragment)).setup().get();
        // Runs pending main-thread work so the page fragment is attached and its rows are built.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void enrolledFingerUnlocksThePinPad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device reports a fingerprint reader, detected hardware, one enrolled finger and a
        // secure lock screen, so the pad offers the fingerprint check.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // A PIN must be set and fingerprint unlock switched on before the pad will offer it.
        PinLockHelper.setPin(app, "2468");
        PreferenceRegistry.pinLockFingerprintEnabled.set(true);
        // Registers a provider under the platform key store's name, mapping AES key generation to
        // DeviceKeys, so the pad's cipher can get a key on the host.
        Security.addProvider(new Provider("AndroidKeyStore", "1", "the device's key store") {
            {
                put("KeyGenerator.AES", DeviceKeys.class.getName());
            }
        });
        // The provider is removed in finally, so it stays registered for this test only, even when
        // an assertion fails.
        try {
            PinLockActivity pinPad = Robolectric.buildActivity(PinLockActivity.class, new Intent(app, PinLockActivity.class)
                    .putExtra(PinLockActivity.EXTRA_MODE, PinLockActivity.MODE_UNLOCK)).setup().get();
            // Lets the pad start its biometric prompt before the prompt is answered.
            shadowOf(Looper.getMainLooper()).idle();
            // Reports a successful match for the prompt the pad opened; running the looper then
            // lets the pad react.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pinPad.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(pinPad).getResultCode());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    /** The device's key store, which the host lacks: the AES keys of the fingerprint check's cipher. */
    public static final class DeviceKeys extends KeyGeneratorSpi {
        /**
         * The init methods ignore their arguments; every key is made the same way.
         */
        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
        }

        /**
         * Each call returns a new random 16-byte key, that is a 128-bit AES key.
         */
        @Override
        protected SecretKey engineGenerateKey() {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            return new SecretKeySpec(key, "AES");
        }
    }

    @Test
    public void helpPageExploresTheApp() throws Exception {
        SignedIn.signedIn();
        PreferenceFragment page = page(HelpPreferenceFragment.class);
        // Clicks the help page's row with that key, which starts the explore screen.
        clickPreference(page, "explore_yxbj");
        ExploreEvernoteActivity explore = Robolectric.buildActivity(ExploreEvernoteActivity.class,
                nextStarted(ExploreEvernoteActivity.class.getName())).setup().get();
        // The explore screen stays open once built, instead of finishing at once.
        assertFalse(explore.isFinishing());
    }

    /** The next activity started with the given class, skipping others (the landing screen's). */
    private static Intent nextStarted(String className) {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (className.equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("not started: " + className);
    }

    /**
     * EXTRA_SHOW_FRAGMENT makes a PreferenceActivity show that fragment at once instead of its
     * header list.
     */
    private static Intent settingsIntent(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
    }

    /** Types the PIN on the PIN screen and presses its button. */
    private static void enterPin(PinLockActivity pinPad, String pin) {
        // Takes the first EditText found depth-first under the content view.
        EditText field = (EditText) find(pinPad.findViewById(android.R.id.content), EditText.class);
        field.setText(pin);
        ViewGroup pad = (ViewGroup) field.getParent();
        // The button is the child right after the field in the same parent; after the click,
        // pending main-thread work runs.
        pad.getChildAt(pad.indexOfChild(field) + 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the view itself or its first descendant of that type, or
     * null when none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the row of the page's preference with the given key, as a finger does. */
    static void clickPreference(PreferenceFragment page, String key) {
        // Looks the preference up by key, then finds its row in the page's list by comparing the
        // adapter's items by identity.
        ListView list = page.getView().findViewById(android.R.id.list);
        Preference preference = page.findPreference(key);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // Clicks the row with its adapter position and id, then runs pending main-thread
                // work so the click's effects are done on return.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A preference that has no row in the list, for example one not shown, fails the test.
        throw new AssertionError("no row for " + key);
    }
}
