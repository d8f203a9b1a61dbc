package com.evernote.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.ProfileActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The profile screen: the name is edited and saved to the service. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test
    public void editedNameIsSavedToTheService() throws Exception {
        SignedIn.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("EXTRA_GA_TRACKER_CATEGORY", "account");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        String name = "Tess Ter " + System.nanoTime();
        ((EditText) profile.findViewById(R.id.full_name_edit)).setText(name);
        assertEquals(name, ((TextView) profile.findViewById(R.id.full_name_view)).getText().toString());
        assertTrue(shadowOf(profile).clickMenuItem(R.id.save));
        SignedIn.runUntil(profile::isFinishing);

        assertTrue(profile.isFinishing());
        EvernoteSession session = EvernoteService.getSessionForAccount(Global2.accountManager().getAccount());
        session.refreshUser();
        assertEquals(name, session.getUser().getName());
    }
}
