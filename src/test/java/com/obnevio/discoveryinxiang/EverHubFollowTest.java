/*
 * Drives one path through the discovery feed against the signed-in loopback service. Notes made
 * through a note store client are published under a newly registered author, and the search screen
 * is queried for a random word. The first result opens the note's page, the author's name opens
 * the author's home page, and its follow control is tapped. Each screen reaches the next only
 * through the intent its click records, which the test reads back to build the next activity; the
 * note itself reaches the detail page as JSON handed to the page's script interface.
 */
package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.Note;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;
import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.ui.HomePageActivity;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultAdapter;
import com.obnevio.oldEverTask.R;

import java.lang.reflect.Method;
import java.util.UUID;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The feed's search finds a published note; its page leads to its author, whom the user follows. */
@RunWith(AppTestRunner.class)
public class EverHubFollowTest {

    @Test
    public void searchFindsANoteWhoseAuthorTheUserFollows() throws Exception {
        // Signing in gives the service that registers the author and publishes notes, and sets up
        // the session read just below.
        LoopbackService service = SignedIn.signedIn();
        // The random eight-character suffix keeps each run's author distinct.
        String author = "writer" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
        service.register(author, "secret-pass");
        ItemPayload auth = SignedIn.session();
        NoteStoreClient noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        // The word's random suffix means only this run's notes can match the search.
        String word = "Tide" + UUID.randomUUID().toString().substring(0, 8);
        // Traced: "low water at six" gets the title word + " tables", so it matches by title; "no
        // <word lower-cased> today" gets the title Bread, so it matches only by its text and in
        // lower case.
        for (String text : new String[] {"low water at six", "no " + word.toLowerCase() + " today"}) {
            Note note = new Note();
            note.setTitle(text.startsWith("low") ? word + " tables" : "Bread");
            note.setContent("<en-note>" + text + "</en-note>");
            service.publishNote(noteStore.createNote(auth.getAuthenticationToken(), note).getGuid(), author);
        }
        // A third note without the word, published without naming the author, must not appear
        // among the results.
        Note other = new Note();
        other.setTitle("Maps");
        service.publishNote(noteStore.createNote(auth.getAuthenticationToken(), other).getGuid());

        // the feed's search screen shows the published notes whose title or text holds the word
        EverHubNoteSearchActivity search = Robolectric.buildActivity(EverHubNoteSearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.search);
        query.setText(word);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search answers asynchronously, so the list is read only once it has laid out at least
        // the two result rows.
        SignedIn.runUntil(() -> search.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) search.findViewById(R.id.recyclerview)).getChildCount() >= 2);
        RecyclerView results = search.findViewById(R.id.recyclerview);
        assertEquals("two notes and the list's foot", 3, results.getAdapter().getItemCount());
        // The assertions fix the order: the title match comes first, the text-only match second.
        assertEquals(word + " tables", ((TextView) results.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Bread", ((TextView) results.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // a result opens the note's page; once its page has handed the note over, its author's name opens the
        // author's home page, whose follow button follows on the service
        results.getChildAt(0).performClick();
        // The click only records the intent; the detail activity is built from it by hand.
        EverHubNoteDetailWebActivity detail = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // The page's script would hand the note over through the interface registered as
        // discoveryHandlers; here its setQuateLinInfo is called by reflection with the first
        // search result, serialised by Gson under a quateLin key.
        Object page = shadowOf((WebView) detail.findViewById(R.id.web_view)).getJavascriptInterface("discoveryHandlers");
        Method setInfo = page.getClass().getMethod("setQuateLinInfo", String.class);
        setInfo.setAccessible(true);
        setInfo.invoke(page, "{\"quateLin\": " + new Gson().toJson(
                ((EverhubSearchResultAdapter) results.getAdapter()).getSearchResults().get(0)) + "}");
        // Idling runs what that call posted to the main thread, so the author's name is bound
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.user_info_title).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        // The author's id as the home page receives it, used later to ask the service for that
        // author's follower count.
        String authorId = opened.getStringExtra("visitor_encrypted_user_id");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, opened).setup().get();
        SignedIn.runUntil(() -> home.findViewById(R.id.btn_follow) != null
                && home.findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE);
        TextView follow = home.findViewById(R.id.tv_follow);
        assertEquals(home.getString(R.string.follow_none), follow.getText().toString());
        follow.performClick();
        // Following is asynchronous; the label turning to the followed text marks it done, after
        // which the service and the fans count must both show one follower.
        SignedIn.runUntil(() -> home.getString(R.string.followed).contentEquals(follow.getText()));
        assertEquals(1, service.getFollowerCount(authorId));
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_fans_num)).getText().toString());
    }
}
