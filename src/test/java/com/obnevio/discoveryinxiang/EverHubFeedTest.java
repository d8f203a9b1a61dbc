package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.Note;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;
import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.HomePageActivity;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.oldEverTask.R;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import loopback.LoopbackService;
import quatelin.QuateLinRemote;
import share2.ShareTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The public-notes feed, as the main page's feed tab opens it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EverHubFeedTest {

    /** The feed's row that shows the title, or null. */
    private static View row(RecyclerView feed, String title) {
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView shown = feed.getChildAt(i).findViewById(R.id.title);
            if (shown != null && title.contentEquals(shown.getText())) {
                return feed.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the captured card shows anything but black where the view stands on it. */
    private static boolean shows(Bitmap picture, View view) {
        for (int x = view.getLeft(); x < view.getRight(); x++) {
            for (int y = view.getTop(); y < view.getBottom(); y++) {
                if ((picture.getPixel(x, y) & 0xFFFFFF) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void publishedNoteShowsInTheFeedAndTakesALike() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        // a note on the service, published to the feed by another author (the service's publish page does that)
        String author = "writer" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
        service.register(author, "secret-pass");
        ItemPayload auth = SignedIn.session();
        NoteStoreClient noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        String title = "Hiking the ridge " + UUID.randomUUID();
        Note note = new Note();
        note.setTitle(title);
        note.setContent("<en-note>three days, two passes</en-note>");
        String guid = noteStore.createNote(auth.getAuthenticationToken(), note).getGuid();
        service.publishNote(guid, author);

        // the account carries the feed's flag and the configuration center turns the feed tab on; the main
        // page's third tab opens the feed
        RuntimeEnvironment.getApplication().getSharedPreferences(Global2.accountManager().getAccount().getUserId()
                + ".pref", Context.MODE_PRIVATE).edit().putBoolean("hasAccountFlag", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putBoolean("discovery_feed_visible", true).putBoolean("discovery_homepage_visible", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.maintab_p2).performClick();
        SignedIn.runUntil(() -> main.findViewById(R.id.feeds_rv) != null
                && row(main.findViewById(R.id.feeds_rv), title) != null);
        View row = row(main.findViewById(R.id.feeds_rv), title);
        assertNotNull("published note in the feed", row);
        assertEquals("three days, two passes", ((TextView) row.findViewById(R.id.desc)).getText().toString());

        // the row opens the note's page; once its page has handed the note over (its script, which Robolectric
        // does not run, calls the page bridge so), the like button likes it on the service
        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EverHubNoteDetailWebActivity.class.getName(), opened.getComponent().getClassName());
        EverHubNoteDetailWebActivity detail = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class, opened)
                .setup().get();
        Object page = shadowOf((WebView) detail.findViewById(R.id.web_view)).getJavascriptInterface("discoveryHandlers");
        Method setInfo = page.getClass().getMethod("setQuateLinInfo", String.class);
        setInfo.setAccessible(true);
        setInfo.invoke(page, "{\"quateLin\": {\"noteGuid\": \"" + guid + "\", \"shareInfo\": {\"title\": \""
                + title + "\"}}}");
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.like_btn).performClick();
        SignedIn.runUntil(() -> service.getLikeCount(guid) == 1
                && "1".contentEquals(((TextView) detail.findViewById(R.id.liked_counts)).getText()));
        assertEquals(1, service.getLikeCount(guid));
        assertEquals("1", ((TextView) detail.findViewById(R.id.liked_counts)).getText().toString());

        // the page's Share opens the share dialog; its picture card asks the page where the note stands, and the
        // page's picture goes to the share card screen (Robolectric's web view draws no page: a blank one stands
        // for it), which offers the five share channels and then saving to the album
        detail.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialogFragment dialog = (ShareDialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag("ShareDialogFragment");
        // another author's post: the page hides the publish block, with its unpublish item
        assertFalse(dialog.getView().findViewById(R.id.publish_note_decor_txt).isShown());
        assertFalse(dialog.getView().findViewById(R.id.publish_notes_desc).isShown());
        dialog.getView().findViewById(R.id.dialog_share_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView shown = detail.findViewById(R.id.web_view);
        assertEquals("javascript:getNoteContentBounding()", shadowOf(shown).getLastEvaluatedJavascript());
        ShareDialogFragment.onBitmapReady(dialog, (ShareInfo) dialog.requireArguments().getSerializable("share_model"),
                detail, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        Intent cardIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(EverHubShareCardActivity.class.getName(), cardIntent.getComponent().getClassName());
        EverHubShareCardActivity cardScreen = Robolectric.buildActivity(EverHubShareCardActivity.class, cardIntent)
                .setup().get();
        assertEquals(title, ((TextView) cardScreen.findViewById(R.id.tv_article_title)).getText().toString());
        LinearLayout channels = cardScreen.findViewById(R.id.ll_share);
        assertEquals(6, channels.getChildCount());
        assertEquals(cardScreen.getString(R.string.ever_hub_save_to_album),
                ((TextView) channels.getChildAt(5)).getText().toString());
        // a channel takes the card's picture behind the saving dialog and hands it on: WeChat is not installed
        channels.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cardScreen.getString(ShareTarget.WECHAT.notInstalled), ShadowToast.getTextOfLatestToast());
        Bitmap picture = EverHubShareCardActivity.Launcher.getShareInfo(cardScreen).getBmp();
        assertTrue("card's title readable", shows(picture, cardScreen.findViewById(R.id.tv_article_title)));

        // with the storage permission, saving to the album publishes the card's picture to the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        channels.getChildAt(5).performClick();
        ShadowContentResolver gallery = shadowOf(cardScreen.getContentResolver());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());
        assertTrue(gallery.getDeletedUris().isEmpty());

        // a text card, picked from the article's text with no picture of the page, is captured too
        ShareInfo textCard = new ShareInfo();
        textCard.title = title;
        textCard.setShareType(3);
        EverHubShareCardActivity.Launcher.startWithArticleText(detail, "two passes", textCard);
        EverHubShareCardActivity textScreen = Robolectric.buildActivity(EverHubShareCardActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((LinearLayout) textScreen.findViewById(R.id.ll_share)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("text card captured", EverHubShareCardActivity.Launcher.getShareInfo(textScreen).getBmp());

        // the user's own post, opened from the user's home page (the Mine page's avatar opens it), beside another of
        // theirs: its Share offers the publish block
        note.setTitle("Fords");
        service.publishNote(noteStore.createNote(auth.getAuthenticationToken(), note).getGuid());
        note.setTitle("Passes");
        String mine = noteStore.createNote(auth.getAuthenticationToken(), note).getGuid();
        service.publishNote(mine);
        HomePageActivity.start(main);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView posts = home.findViewById(R.id.open_note_rv);
        SignedIn.runUntil(() -> posts.getAdapter().getItemCount() > 2);
        posts.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        posts.findViewHolderForAdapterPosition(1).itemView.performClick();
        EverHubNoteDetailWebActivity own = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        setInfo.invoke(shadowOf((WebView) own.findViewById(R.id.web_view)).getJavascriptInterface("discoveryHandlers"),
                "{\"quateLin\": {\"noteGuid\": \"" + mine + "\", \"userId\": " + Global2.accountManager().getAccount()
                        .getUserId() + ", \"shareInfo\": {\"title\": \"Passes\"}}}");
        shadowOf(Looper.getMainLooper()).idle();
        own.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View ownDialog = ((ShareDialogFragment) own.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"))
                .getView();
        assertTrue(ownDialog.findViewById(R.id.publish_notes_desc).isShown());

        // it is published: the block offers unpublish, whose confirmation takes the post out of the feed and the home
        // page, and the user's other post stays; the editor's requester is refused another author's post
        SignedIn.runUntil(() -> ownDialog.findViewById(R.id.publish_note_decor_txt).isShown());
        assertTrue(ownDialog.findViewById(R.id.publish_note_decor_txt).isShown());
        ownDialog.findViewById(R.id.publish_note_decor_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SignedIn.runUntil(() -> own.getString(R.string.unpublish_suc_toast).equals(ShadowToast.getTextOfLatestToast()));
        AtomicBoolean refused = new AtomicBoolean();
        new QuateLinRemote().unpublish(auth.getAuthenticationToken(), guid, () -> null, error -> {
            refused.set(true);
            return null;
        });
        SignedIn.runUntil(refused::get);
        assertTrue(refused.get());
        HomePageActivity.start(main);
        RecyclerView left = Robolectric.buildActivity(HomePageActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.open_note_rv);
        SignedIn.runUntil(() -> titles(left).contains("Fords"));
        assertEquals(List.of("Fords"), titles(left));
        MainActivity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed.findViewById(R.id.maintab_p2).performClick();
        SignedIn.runUntil(() -> feed.findViewById(R.id.feeds_rv) != null
                && titles(feed.findViewById(R.id.feeds_rv)).contains(title));
        assertEquals(List.of("Fords", title), titles(feed.findViewById(R.id.feeds_rv)));
    }

    @Test
    public void anErrorPageInsteadOfTheServicesJsonShowsAsAFailure() throws Exception {
        SignedIn.signedIn();
        // a server that answers every call with a page of its own, as a proxy's error page comes with a 200
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] body = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        try {
            Global2.accountManager().getAccount().getInfo().setServiceUrl("http://"
                    + InetAddress.getLoopbackAddress().getHostAddress() + ":" + errorPage.getAddress().getPort(), true);

            // a category's page, as a feed row's category opens it, shows its error view and stops its spinner
            EverHubNoteAggregationActivity category = Robolectric.buildActivity(EverHubNoteAggregationActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), EverHubNoteAggregationActivity.class)
                            .putExtra("title_id", 3).putExtra("title_name", "Travel")).setup().get();
            SignedIn.runUntil(() -> !((SwipeRefreshLayout) category.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
            assertFalse(((SwipeRefreshLayout) category.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
            assertEquals(View.VISIBLE, category.findViewById(R.id.net_error_layout).getVisibility());
            assertEquals(View.GONE, category.findViewById(R.id.recyclerview).getVisibility());

            // the follower list, as the account's home page opens it, shows its error view
            EverHubFollowActivity follow = Robolectric.buildActivity(EverHubFollowActivity.class).setup().get();
            SignedIn.runUntil(() -> follow.findViewById(R.id.pull_to_refresh_container).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, follow.findViewById(R.id.error_layout).getVisibility());

            // the feed's hot tags hear that there are none
            AtomicReference<List> tags = new AtomicReference<>();
            HotTagManager.Holder.INSTANCE.fetchHotTags(tags::set);
            SignedIn.runUntil(() -> tags.get() != null);
            assertEquals(List.of(), tags.get());
        } finally {
            errorPage.stop(0);
        }
    }

    @Test
    public void theFirstAskForHotTagsHearsTheAnswer() throws Exception {
        SignedIn.signedIn();
        // no tags are loaded yet (the service has none to give), so the answer comes to the callback
        AtomicReference<List> tags = new AtomicReference<>();
        assertEquals(null, HotTagManager.Holder.INSTANCE.getHotTags(tags::set));
        SignedIn.runUntil(() -> tags.get() != null);
        assertEquals(List.of(), tags.get());
    }

    /** The titles that the list's rows show, each row bound as the list binds it. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView shown = holder.itemView.findViewById(R.id.title);
            if (shown != null) {
                titles.add(shown.getText().toString());
            }
        }
        return titles;
    }
}
