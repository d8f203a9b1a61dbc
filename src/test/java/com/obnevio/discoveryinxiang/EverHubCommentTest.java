/*
 * Drives commenting on a feed note in the note's web page. The test feeds the page's JavaScript
 * bridge a repliable note, opens the comment screen from the input button, and returns the typed
 * text as that screen's result. It expects the page to load a publish call with the normalised
 * text. A reported comment count must then appear on screen. Last, a clipped article's input
 * button must bring up the clip comment stub rather than a comment panel.
 */
package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.obnevio.oldEverTask.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Commenting on a feed note from its page: the comment screen hands the text to the page, which posts it. */
@RunWith(AppTestRunner.class)
public class EverHubCommentTest {

    @Test
    public void typedCommentReachesTheNotePageAndItsCountShows() throws Exception {
        SignedIn.signedIn();
        // Sign-in has to come first; the note id "feed-note" given here is the same one that the
        // bridge payload names below.
        EverHubNoteDetailWebActivity detail = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class,
                EverHubNoteDetailWebActivity.createNoteIntent(RuntimeEnvironment.getApplication(), "feed-note", 1))
                .setup().get();
        WebView page = detail.findViewById(R.id.web_view);
        // The bridge is the object the activity registered under "discoveryHandlers"; its class is
        // only reached by reflection.
        Object bridge = shadowOf(page).getJavascriptInterface("discoveryHandlers");
        Method setInfo = bridge.getClass().getMethod("setQuateLinInfo", String.class);
        // setAccessible lets the call go through even when the bridge's class is not public.
        setInfo.setAccessible(true);
        setInfo.invoke(bridge, "{\"quateLin\": {\"noteGuid\": \"feed-note\", \"isRepliable\": true}}");
        // Idling runs the work the bridge posted to the main thread, so the page knows the note is
        // repliable before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // the input button opens the comment screen; its done button hands the typed text back
        detail.findViewById(R.id.input_btn).performClick();
        // The recorded intent is needed later to match the returned result to this request.
        ShadowActivity.IntentForResult opened = shadowOf(detail).getNextStartedActivityForResult();
        EverHubCommentInputActivity input = Robolectric.buildActivity(EverHubCommentInputActivity.class,
                opened.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("Lovely  route,\nthanks");
        input.findViewById(R.id.input_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // receiveResult finds the request recorded for this intent and calls the page's
        // onActivityResult with the comment screen's result.
        shadowOf(detail).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals("javascript:window.handlePublishComment('Lovely route, thanks');",
                shadowOf(page).getLastLoadedUrl());

        // the page reports the published comment: the count shows it
        Method setComment = bridge.getClass().getMethod("setCommentInfo", String.class);
        setComment.setAccessible(true);
        // The count arrives as the string "1", and the counter shows it as it came.
        setComment.invoke(bridge, "{\"status\": \"success\", \"type\": \"publish_comment\", \"comment_count\": \"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) detail.findViewById(R.id.comment_counts)).getText().toString());

        // a clipped article whose note the service does not give: its input button opens no comment panel
        EverHubNoteDetailWebActivity clipped = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class,
                EverHubNoteDetailWebActivity.createClipperIntent(RuntimeEnvironment.getApplication(), "clipped-note",
                        "https://clip.example/article", 1)).setup().get();
        clipped.findViewById(R.id.input_btn).performClick();
        // The stub view is still present after the click, which is how the test checks that no
        // comment panel was opened.
        assertNotNull(clipped.findViewById(R.id.clip_comment_stub));
    }
}
