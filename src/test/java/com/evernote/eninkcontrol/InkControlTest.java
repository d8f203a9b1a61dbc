/*
 * Hosts the ink control fragment in a bare activity, with an owner whose methods do nothing except
 * collect reported errors. One test draws a stroke, checks undo and redo, polls until the pages
 * are written, and reopens them to find the stroke again. The other test checks that a page held
 * under its write lock is the very model the store returns when loaded during its save. open is
 * the shared setup: it configures the fragment before adding it, then forces an 800 x 1000 layout
 * so that touches at those coordinates land on the render view.
 */
package com.evernote.eninkcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageNode;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import app.notebook2.NotebookStore;
import app.notebook2.OriginalResource;

/** Handwriting in the ink control, hosted as the note editor hosts it. */
@RunWith(RobolectricTestRunner.class)
public class InkControlTest {
    /**
     * Static and copy-on-write, so every fragment opened in this class, including the reopened
     * one, adds to one list. The list can take adds from any thread, and the first test checks it
     * at its end.
     */
    private static final List<backend.ErrorReport> errors = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Counts only elements that report isStroke, across every layer of the viewed page; an empty
     * page gives 0.
     */
    private static int strokeCount(PageView2 page) {
        int count = 0;
        for (PageNode layer : page.page.getElements()) {
            for (InkElement element : layer.getChildren()) {
                if (element.isStroke()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Opens the ink control on the pages as the note editor does, laid out at 800 x 1000. */
    private static ENInkControlFragment open(List<OriginalResource> pages) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ENInkControlFragment fragment = new ENInkControlFragment();
        // Pages, default size, title and owner are all set before the fragment is added, so they
        // are in place when it is created.
        fragment.setPages(pages);
        fragment.setDefaultPageSize(new PUSizeF(800, 1000));
        fragment.setNoteTitle(activity.getCacheDir().getAbsolutePath());
        fragment.setOwner(new InkEventListener() {
            public int getScrollPosition(int[] room) { return 0; }
            public void flush() { }
            public boolean isReadOnly() { return false; }
            public void reportError(backend.ErrorReport error) { errors.add(error); }
            public void onPrepareSave() { }
            public void finishSave(InkControl view, long focusId, String focusKey, RestartReason reason) { }
            public void attachControl(InkControl view) { }
            public int scrollBy(int offset, boolean linear) { return 0; }
        });
        // commitNow adds the fragment synchronously, so getView below is set as soon as creation
        // has run.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "INK_CONTROL_FRAGMENT").commitNow();

        View control = fragment.getView();
        assertNotNull(control);
        // Measuring and laying out exactly at 800 x 1000 gives the view its size at once instead
        // of waiting for a layout pass.
        control.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        control.layout(0, 0, 800, 1000);
        // Runs tasks posted during attach and layout.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void handwrittenStrokeIsKeptUndoneAndSavedWithTheNote() throws InterruptedException {
        ENInkControlFragment fragment = open(new ArrayList<OriginalResource>());
        View control = fragment.getView();
        PageController controller = (PageController) fragment.getPageController();
        View renderView = control.findViewById(com.obnevio.oldEverTask.R.id.renderview_id);
        long down = SystemClock.uptimeMillis();
        // Stroke from (100,100) to (300,200): ten moves of 20 px right and 10 px down, 20 ms
        // apart, then the up at 240 ms.
        renderView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            renderView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 100 + i * 20, 100 + i * 10, 0));
        }
        renderView.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, 300, 200, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        controller.resetTouchState();
        PageView2 page = controller.getViewedPage();
        assertEquals(1, strokeCount(page));
        assertTrue(controller.canUndo());

        // Undo removes the single stroke and redo restores it. After that redo there is nothing
        // left to redo, so canRedo turns false.
        controller.undo();
        assertEquals(0, strokeCount(page));
        assertTrue(controller.canRedo());
        controller.redo();
        assertEquals(1, strokeCount(page));
        assertFalse(controller.canRedo());

        // Closing the editor asks for the pages; they are written in the background.
        List<OriginalResource> saved = null;
        // A null from getPages(true) counts as not ready. Each try idles the main looper and
        // sleeps 100 ms, and after 50 tries, about five seconds, assertNotNull fails.
        for (int i = 0; i < 50 && saved == null; i++) {
            saved = fragment.getPages(true);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(saved);
        // One page was drawn on, so exactly one resource is expected, stored as png.
        assertEquals(1, saved.size());
        assertEquals("image/png", saved.get(0).mime);

        // Reopening the note's ink resource shows the stroke again.
        ENInkControlFragment reopened = open(saved);
        assertEquals(1, strokeCount(((PageController) reopened.getPageController()).getViewedPage()));
        // Comparing against "[]" puts any reported errors into the failure message.
        assertEquals("[]", errors.toString());
    }

    @Test
    public void pageLoadedWhileItsSaveRunsIsThePageBeingSaved() {
        PageController controller = (PageController) open(new ArrayList<OriginalResource>()).getPageController();
        PageView2 page = controller.getViewedPage();
        NotebookStore store = controller.host.getPageStore();
        // The page is held as a stroke in progress holds it, so its background save waits.
        page.lockWrite();
        try {
            // After invalidating, loading by id and name must give back the same model object,
            // checked by identity with assertSame, not a fresh copy.
            store.invalidatePage(page, false, false);
            assertSame(page.page, store.loadPageModel(page.pageId, page.page.getName()));
        } finally {
            // Released in finally so that a failed assertion still unlocks the page.
            page.unlockWrite();
        }
    }
}
