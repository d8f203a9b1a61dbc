package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.Note;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;
import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import loopback.LoopbackService;
import userstore.AuthenticationParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Searching the public-notes feed from its search screen. */
@RunWith(AppTestRunner.class)
public class EverHubSearchTest {

    @Test
    public void searchShowsThePublishedNotesThatHoldTheWord() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        AuthenticationParameters parameters = new AuthenticationParameters();
        parameters.setUsernameOrEmail(SignedIn.USERNAME);
        parameters.setPassword(SignedIn.PASSWORD);
        ItemPayload auth = NoteStoreClientFactory.createUserStoreClient(service.getUrl() + "/edam/user",
                RuntimeEnvironment.getApplication().getCacheDir()).authenticateLongSession(parameters);
        NoteStoreClient noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        String word = "Ridge" + UUID.randomUUID().toString().substring(0, 8);
        String[] titles = {"Hiking the " + word, "Baking bread", "Maps"};
        String[] texts = {"three days", "no hiking", "of the " + word.toLowerCase()};
        for (int i = 0; i < titles.length; i++) {
            Note note = new Note();
            note.setTitle(titles[i]);
            note.setContent("<en-note>" + texts[i] + "</en-note>");
            service.publishNote(noteStore.createNote(auth.getAuthenticationToken(), note).getGuid());
        }

        // the feed's search bar opens the search screen; the keyboard's search action shows what the feed holds
        EverHubNoteSearchActivity search = Robolectric.buildActivity(EverHubNoteSearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.search);
        query.setText(word);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> shown = new ArrayList<>();
        SignedIn.runUntil(() -> {
            RecyclerView results = search.findViewById(R.id.recyclerview);
            shown.clear();
            for (int i = 0; results != null && i < results.getChildCount(); i++) {
                TextView title = results.getChildAt(i).findViewById(R.id.title);
                if (title != null) {
                    shown.add(title.getText().toString());
                }
            }
            return !shown.isEmpty();
        });
        assertEquals(List.of("Hiking the " + word, "Maps"), shown);
    }
}
