/*
 * Completes the deferred path of InkStore.saveWithSnapshot once the page metadata write reports
 * back. While the pen view is shown, it scrolls the parent view to its target position. Then, on
 * success, it reports state 3 for the page and queues its thumbnail, and the changed page goes to
 * the host whether or not the write succeeded.
 */
package app.notebook2;

import android.util.Log;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.PageView2;

/**
 * Finishes a deferred save. It acts only if the ink view is still shown. Any exception, including
 * a host that is not the pen control, is caught and logged.
 */
class SnapshotSaveListener implements PageFileStore.SaveCallback {
    final InkStore instance;
    final long padId;
    final String pageName;
    final PageView2 pageView;
    /**
     * Passed to createThumbnail as its wait flag, so true blocks this callback until the thumbnail
     * request's latch is counted down.
     */
    final boolean visible;

    SnapshotSaveListener(InkStore instance, long padId, String pageName, boolean visible, PageView2 pageView) {
        this.instance = instance;
        this.padId = padId;
        this.pageName = pageName;
        this.visible = visible;
        this.pageView = pageView;
    }

    @Override // app.notebook2.PageFileStore.SaveCallback
    public void onSaved(boolean success) {
        try {
            if (((HuaWeiParentView) ((ENInkHuaWeiControl) this.instance.host).container).getCurrentView().isShown()) {
                ((HuaWeiParentView) ((ENInkHuaWeiControl) this.instance.host).container).scrollToTargetPosition();
                if (success) {
                    this.instance.updatePageState(this.padId, this.pageName, 3);
                    InkStore.createThumbnail(this.instance, this.padId, this.pageName, this.visible);
                }
                this.instance.host.applyPageChange(this.pageView.page);
            }
        } catch (Exception e) {
            Log.e("SnapshotSaveListener", "Failed to finish save of page " + this.pageName, e);
        }
    }
}
