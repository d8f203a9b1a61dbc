package app.subapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.Global2;
import com.obnevio.task.PaywallLauncher;
import com.obnevio.task.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
