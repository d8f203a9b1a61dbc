/*
 * Exercises the block editor opened as a new super note: its blocks sheet, renaming an attachment,
 * cancelling a bookmark while its link preview is still pending, the preview fetcher, and the font
 * size list's items. The tests that fetch pages share a local HttpServer from pages, whose handler
 * holds each reply until a latch opens, so a test can keep a fetch pending while it acts on the
 * dialog; url builds addresses to that server. The bookmark test also routes RxJava's io scheduler
 * to its own single-thread executor, so it can wait for the fetch to end before checking which
 * scripts the editor evaluated.
 */
package com.obnevio.supernote.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.AttachmentCe;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.ui.skittles.NoteType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obnevio.oldEverTask.R;
import com.obnevio.supernote.views.FontSizeView;
import com.sun.net.httpserver.HttpServer;

import app.ui.NoteLauncher;
import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import urlpreview.UrlPreviewFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The block editor (super note), opened from the main page's new-note menu. */
@RunWith(AppTestRunner.class)
public class SuperNoteTest {

    @Test
    public void superNoteEntryOpensTheBlockEditorAndItsBlocksSheet() throws Exception {
        SignedIn.signedIn();
        // Built as the main page's new-note menu builds it, with the super note type, which leads
        // to a SuperNoteFragment as the assertion below checks.
        Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteType.SUPER_NOTE, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        // Idling lets the fragment's posted setup run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(String.valueOf(activity.getMainFragment()), activity.getMainFragment() instanceof SuperNoteFragment);
        View editor = activity.getMainFragment().getView();
        assertTrue(editor.findViewById(R.id.note_content) instanceof RichTextComposerCe);
        // The formatting bar's modules button opens the sheet of blocks to insert.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(editor.findViewById(R.id.bottom_sheet));
        // The sheet starts hidden and the modules button takes it to half expanded, not fully
        // expanded.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        editor.findViewById(R.id.modules).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, sheet.getState());
    }

    @Test
    public void renamingAnAttachmentWithoutExtensionTakesTheNameTyped() throws Exception {
        SignedIn.signedIn();
        Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteType.SUPER_NOTE, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SuperNoteFragment fragment = (SuperNoteFragment) activity.getMainFragment();
        // A real three-byte file backs the attachment; its name has no extension, which is the
        // case under test.
        File file = new File(activity.getCacheDir(), "minutes");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        AttachmentCe attachment = new AttachmentCe(activity, Uri.fromFile(file), 0, "minutes",
                "application/octet-stream", file.length(), null, new byte[]{1, 2, 3, 4});
        ((RichTextComposerCe) fragment.getView().findViewById(R.id.note_content)).insertAttachment(attachment, false);

        // The block's rename option: a file named without an extension is renamed to the name typed, as it is.
        fragment.previewAttachment(attachment.getHashHex(), null, "minutes");
        // Asking to preview the attachment by its hash opens the rename dialog, filled in with the
        // current name.
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("minutes", ((EditText) rename.findViewById(R.id.edt_insert)).getText().toString());
        ((EditText) rename.findViewById(R.id.edt_insert)).setText("notes");
        rename.findViewById(R.id.insert).performClick();
        // Waiting for the dialog to close before the attachment's name is read.
        SignedIn.runUntil(() -> !rename.isShowing());
        assertEquals("notes", attachment.fileName);
    }

    @Test
    public void cancellingTheBookmarkDialogBeforeThePreviewComesInsertsNoBookmark() throws Exception {
        SignedIn.signedIn();
        // The latch holds the server's reply to the bookmark's link until the dialog has been
        // cancelled, so the preview cannot arrive before the cancel.
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer server = pages(cancelled);
        // The preview fetch is sent to this executor so that awaitTermination can show it has
        // ended.
        ExecutorService io = Executors.newSingleThreadExecutor();
        try {
            Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                    NoteType.SUPER_NOTE, false, null, null);
            NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View editor = activity.getMainFragment().getView();
            RichTextComposerCe composer = editor.findViewById(R.id.note_content);
            WebView view = composer.webView;
            // the editor's bridge to its page, as the editor makes it when it first sends the page a command
            assertTrue(composer.isBridgeAvailable());
            // The object the editor registered as noteEditor; calling onWebViewLoaded as the page
            // would lets the editor start sending commands, and the wait holds until it has
            // evaluated its first script.
            NoteEditorBridge page = (NoteEditorBridge) shadowOf(view).getJavascriptInterface("noteEditor");
            page.onWebViewLoaded();
            SignedIn.runUntil(() -> shadowOf(view).getLastEvaluatedJavascript() != null);

            // The blocks sheet's bookmark: a link is typed and inserted, then the dialog is cancelled while the
            // page's preview is still on its way.
            editor.findViewById(R.id.modules).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            editor.findViewById(R.id.book_mark).performClick();
            Dialog bookmark = ShadowDialog.getLatestDialog();
            // The server will title this page cancelled.
            String url = url(server, "/cancelled");
            ((TextView) bookmark.findViewById(R.id.edt_insert)).setText(url);
            // the preview's fetch runs on a thread that the test can wait for
            RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
            bookmark.findViewById(R.id.insert).performClick();
            // Resetting right after the click limits the rerouting to io work scheduled by that
            // click.
            RxJavaPlugins.setIoSchedulerHandler(null);
            // Cancel comes while the latch is still shut, so the server is still holding the
            // reply.
            bookmark.findViewById(R.id.cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(bookmark.isShowing());
            // Only now is the reply released; shutdown then awaitTermination waits up to 60
            // seconds for the fetch to end, and the last idle runs what it posted to the main
            // thread.
            cancelled.countDown();
            io.shutdown();
            assertTrue(io.awaitTermination(60, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();

            // The page runs each command the editor sends it: none of them inserts a bookmark.
            boolean inserted = false;
            // Each onReady is the page reporting it is ready, giving the editor twenty chances to
            // evaluate queued commands; inserted records whether any evaluated script ran the
            // bookmark command.
            for (int i = 0; i < 20; i++) {
                page.onReady();
                shadowOf(Looper.getMainLooper()).idle();
                String script = shadowOf(view).getLastEvaluatedJavascript();
                inserted |= script != null && script.contains("execCommand('bookmark'");
            }
            assertFalse(inserted);
        } finally {
            // The cleanup repeats here so a failed assertion still resets the scheduler hook,
            // frees any request blocked on the latch and stops the server; countDown on an open
            // latch does nothing.
            RxJavaPlugins.setIoSchedulerHandler(null);
            cancelled.countDown();
            io.shutdownNow();
            server.stop(0);
        }
    }

    @Test
    public void twoPreviewsFromOneFetcherEachFetchTheirOwnPage() throws Exception {
        SignedIn.signedIn();
        // A latch of count zero is open from the start, so the server answers at once.
        CountDownLatch open = new CountDownLatch(0);
        HttpServer server = pages(open);
        try {
            UrlPreviewFetcher fetcher = new UrlPreviewFetcher(RuntimeEnvironment.getApplication());
            // Both observables come from one fetcher before either is subscribed; each title
            // matching its own path shows neither fetch took the other's URL.
            Observable<UrlPreviewFetcher.PreviewData> first = fetcher.fetchPreview(url(server, "/first"));
            Observable<UrlPreviewFetcher.PreviewData> second = fetcher.fetchPreview(url(server, "/second"));
            assertEquals("first", first.blockingFirst().getTitle());
            assertEquals("second", second.blockingFirst().getTitle());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The xhdpi qualifier is what gives the density of 2 that the expected pixel size assumes.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void fontSizesAreDrawnAtTheirSizeInScaledPoints() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<FontSizeView.InnerBean> sizes = new ArrayList<>();
        sizes.add(new FontSizeView.InnerBean(16, false, null));
        TextView item = (TextView) new FontSizeView.FontSizeAdapter(context, sizes).getView(0, null, new FrameLayout(context));
        // an item is drawn 2 points smaller than its size: 14 sp, which is 28 px at density 2
        assertEquals(28f, item.getTextSize(), 0.01f);
    }

    @Test
    public void theCheckedFontSizeIsDrawnInTheSelectionGreen() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<FontSizeView.InnerBean> sizes = new ArrayList<>();
        // The same item as above, but with its checked flag set.
        sizes.add(new FontSizeView.InnerBean(16, true, null));
        TextView item = (TextView) new FontSizeView.FontSizeAdapter(context, sizes).getView(0, null, new FrameLayout(context));
        // the green that the other font options mark their chosen item with
        assertEquals(0xFF00BF66, item.getCurrentTextColor());
    }

    /** Serves a page whose title is its path's name, once the latch is open. */
    private static HttpServer pages(CountDownLatch open) throws Exception {
        // Port 0 lets the system choose a free port, which url reads back; binding to the loopback
        // address keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The wait is bounded at 60 seconds, so a latch never opened cannot hold the
                // server thread forever; after a timeout or interrupt the page is served anyway.
                open.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The path minus its leading slash becomes the title, so /first gives first, which the
            // tests compare with the preview's title.
            byte[] body = ("<html><head><title>" + exchange.getRequestURI().getPath().substring(1)
                    + "</title></head><body></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server, String path) {
        // The numeric loopback address and the port the system assigned, with the given path
        // appended.
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }
}
