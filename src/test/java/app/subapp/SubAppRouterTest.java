package app.subapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.Global2;
import com.obnevio.subapp.SubAppManager;
import com.obnevio.task.PaywallLauncher;
import com.obnevio.task.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A link that another sub app opens this app with goes through the sub-app router. */
@RunWith(AppTestRunner.class)
public class SubAppRouterTest {

    @Test
    public void linkFromTheMainAppOpensTheTaskLists() throws Exception {
        SignedIn.signedIn();
        String uid = PaywallLauncher.md5Hex(String.valueOf(Global2.accountManager().getAccount().getUserId()));
        Uri link = Uri.parse("obnevio://todoLists?create=1&source=obnevio&uid=" + uid);
        Robolectric.buildActivity(URIBrokerActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("create"));
    }

    @Test
    public void linkHeldWhileSignedOutIsRoutedOnceSignedInAfterAnEarlierRetry() throws Exception {
        // the service's user has id 1; signed out, the link is held
        Uri link = Uri.parse("obnevio://todoLists?create=1&source=obnevio&uid=" + PaywallLauncher.md5Hex("1"));
        SubAppManager.INSTANCE.route(link);
        assertEquals(link, SubAppManager.INSTANCE.getPendingUri());

        // A retry while still signed out holds the link again.
        SubAppManager.INSTANCE.routePendingUri();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(link, SubAppManager.INSTANCE.getPendingUri());

        // Signing in retries it once more, and now it opens the task lists.
        SignedIn.signedIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !TaskActivity.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        assertEquals("1", started.getStringExtra("create"));
    }
}
