package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.Note;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;
import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.ui.HomePageActivity;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.oldEverTask.R;

import java.util.UUID;

import loopback.LoopbackService;
import userstore.AuthenticationParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Following the author of a feed note from the author's home page, which the note's row opens. */
@RunWith(AppTestRunner.class)
public class EverHubFollowTest {

    /** The feed's row that shows the title, or null. */
    private static View row(RecyclerView feed, String title) {
        for (int i = 0; feed != null && i < feed.getChildCount(); i++) {
            TextView shown = feed.getChildAt(i).findViewById(R.id.title);
            if (shown != null && title.contentEquals(shown.getText())) {
                return feed.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void followingTheAuthorOfAFeedNoteIsStoredAndShows() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        String author = "writer" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
        service.register(author, "secret-pass");
        AuthenticationParameters parameters = new AuthenticationParameters();
        parameters.setUsernameOrEmail(SignedIn.USERNAME);
        parameters.setPassword(SignedIn.PASSWORD);
        ItemPayload auth = NoteStoreClientFactory.createUserStoreClient(service.getUrl() + "/edam/user",
                RuntimeEnvironment.getApplication().getCacheDir()).authenticateLongSession(parameters);
        NoteStoreClient noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        Note note = new Note();
        note.setTitle("Tide tables " + UUID.randomUUID());
        note.setContent("<en-note>low water at six</en-note>");
        service.publishNote(noteStore.createNote(auth.getAuthenticationToken(), note).getGuid(), author);

        RuntimeEnvironment.getApplication().getSharedPreferences(Global2.accountManager().getAccount().getUserId()
                + ".pref", Context.MODE_PRIVATE).edit().putBoolean("hasAccountFlag", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putBoolean("discovery_feed_visible", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.maintab_p2).performClick();
        SignedIn.runUntil(() -> row(main.findViewById(R.id.feeds_rv), note.getTitle()) != null);

        // the author's name on the row opens the author's home page, whose follow button follows on the service
        row(main.findViewById(R.id.feeds_rv), note.getTitle()).findViewById(R.id.nick_name).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        String authorId = opened.getStringExtra("visitor_encrypted_user_id");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, opened).setup().get();
        SignedIn.runUntil(() -> home.findViewById(R.id.btn_follow) != null
                && home.findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE);
        TextView follow = home.findViewById(R.id.tv_follow);
        assertEquals(home.getString(R.string.follow_none), follow.getText().toString());
        follow.performClick();
        SignedIn.runUntil(() -> home.getString(R.string.followed).contentEquals(follow.getText()));
        assertEquals(1, service.getFollowerCount(authorId));
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_fans_num)).getText().toString());
    }
}
