package app.notebook2;

import com.evernote.eninkcontrol.pageview.PageView2;

/**
 * Finishes an immediate pen-view save: marks the page saved (state 3), queues its thumbnail and
 * hands the page model to the host.
 */
class SaveCompleteListener implements PageFileStore.SaveCallback {
    final InkStore instance;
    final long padId;
    final String pageName;
    final PageView2 pageView;
    final boolean visible;

    SaveCompleteListener(InkStore instance, long padId, String pageName, boolean visible, PageView2 pageView) {
        this.instance = instance;
        this.padId = padId;
        this.pageName = pageName;
        this.visible = visible;
        this.pageView = pageView;
    }

    @Override // app.notebook2.PageFileStore.SaveCallback
    public void onSaved(boolean success) {
        // A failed meta write neither marks the page saved nor queues a thumbnail; the model
        // still goes to the host, whose page list the pen view reloads the ink file from.
        if (success) {
            this.instance.updatePageState(this.padId, this.pageName, 3);
            InkStore.createThumbnail(this.instance, this.padId, this.pageName, this.visible);
        }
        this.instance.host.applyPageChange(this.pageView.page);
    }
}
