package com.evernote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.HomeActivity;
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

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        assertNotNull(home);

        // The splash stays for its second, then the launch flow goes on from a waiting worker thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog consent = null;
        for (int i = 0; i < 50 && consent == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            consent = ShadowDialog.getLatestDialog();
        }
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
        // Its page is built; with no account signed in, a page that needs one closes again.
        assertNotNull(main.findViewById(R.id.task_title_bar));
        assertTrue(main.isFinishing());
    }
}
