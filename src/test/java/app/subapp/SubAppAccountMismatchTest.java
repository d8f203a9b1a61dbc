package app.subapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.obnevio.oldEverTask.R;
import com.obnevio.task.PaywallLauncher;
import com.obnevio.task.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A sub app's link for another account than the signed-in one opens nothing but the offer to switch accounts. */
@RunWith(AppTestRunner.class)
public class SubAppAccountMismatchTest {

    @Test
    public void linkFromAnotherAccountAsksToSwitchAccounts() throws Exception {
        SignedIn.signedIn();
        // The uid hashes a string other than the signed-in user's id, so the link's account cannot
        // match.
        Uri link = Uri.parse("obnevio://todoLists?create=1&source=obnevio&uid=" + PaywallLauncher.md5Hex("someone else"));
        URIBrokerActivity broker = Robolectric.buildActivity(URIBrokerActivity.class, new Intent(Intent.ACTION_VIEW, link))
                .setup().get();
        // The dialog may come only after posted work, so the main looper is idled until it shows,
        // for at most a minute.
        SignedIn.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // No task screen: the user is asked to switch to the account the main app uses.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(broker.getString(R.string.dialog_subapp_inconsistent_account_summary, broker.getString(R.string.app_name)),
                shadowOf(dialog).getMessage().toString());
        Intent started;
        // Drains every start so far, including those from signing in, and checks that none of them
        // is TaskActivity.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the next started intent is already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(broker).getNextStartedActivity();
        assertEquals(EvernotePreferenceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AccountInfoPreferenceFragment.class.getName(), started.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }
}
