/*
 * Runnable that stores the given flag in the renderer's liveStrokesEnabled field, then calls
 * invalidateRegion with null.
 */
package com.evernote.eninkcontrol.pageview;

class RefreshTask implements Runnable {
    final PageCanvasRenderer owner;
    final boolean enabled;

    RefreshTask(PageCanvasRenderer renderer, boolean enabled) {
        this.owner = renderer;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        this.owner.liveStrokesEnabled = this.enabled;
        this.owner.invalidateRegion(null);
    }
}
