/*
 * Checks that the profile screen saves an edited name and a new photo to the service. The test
 * signs in and opens the screen, then types a name. It answers the photo picker's album request
 * with a JPEG file it writes itself, and saves from the menu. Once the screen finishes, it reloads
 * the user from the service and checks both the name and the photo timestamp.
 */
package com.evernote.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.ProfileActivity;
import com.evernote.util.Global2;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The profile screen: the name and the photo are changed and saved to the service. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test
    public void editedNameAndPhotoAreSavedToTheService() throws Exception {
        // Taken before anything is saved, so the service's photo update time can be compared
        // against it at the end.
        long start = System.currentTimeMillis();
        SignedIn.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("EXTRA_GA_TRACKER_CATEGORY", "account");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        // The nanoTime suffix makes the name differ from any earlier run's, so a name left on the
        // service by another run cannot satisfy the final check.
        String name = "Tess Ter " + System.nanoTime();
        ((EditText) profile.findViewById(R.id.full_name_edit)).setText(name);
        // The typed text is mirrored into the read-only name view, and the check reads it from
        // there.
        assertEquals(name, ((TextView) profile.findViewById(R.id.full_name_view)).getText().toString());

        // Tapping the avatar opens the panel that offers where to take the photo from.
        profile.findViewById(R.id.avatar_layout).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.photo_pick_layout).getVisibility());
        profile.findViewById(R.id.choose_from_photos).performClick();
        // The album is started for a result; its intent is kept so the result can be delivered
        // against that same request below.
        Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // Writes a real, decodable 300x200 JPEG at quality 90 into the cache dir, so the screen
        // has an actual image to read from the returned URI.
        File photo = new File(profile.getCacheDir(), "avatar.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the album's OK answer, carrying the file URI, back to the screen; the pick panel
        // is expected to close once a photo is chosen.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.GONE, profile.findViewById(R.id.photo_pick_layout).getVisibility());

        // clickMenuItem returns true only when a menu item with that id handled the click.
        assertTrue(shadowOf(profile).clickMenuItem(R.id.save));
        // Saving reaches the service before the screen closes, so the test waits for finishing
        // instead of asserting at once.
        SignedIn.runUntil(profile::isFinishing);

        assertTrue(profile.isFinishing());
        // refreshUser reloads the user from the service, so the checks see what was stored there
        // and not the local copy.
        EvernoteSession session = EvernoteService.getSessionForAccount(Global2.accountManager().getAccount());
        session.refreshUser();
        assertEquals(name, session.getUser().getName());
        assertTrue(session.getUser().getPhotoLastUpdated() >= start);
    }
}
