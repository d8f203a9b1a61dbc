/*
 * Runs the collapsible container's one-time setup once its views have been laid out. If nothing is
 * selected yet, it selects the first view and records its position. It then lays out and positions
 * the views and registers the container as its own touch listener. Last, it fades the container in
 * from transparent if it is visible.
 */
package com.evernote.skitchkit.views.menu;

import android.view.View;

class PostLayoutRunnable implements Runnable {
    final CanvasConfigCollapsibleContainer container;

    PostLayoutRunnable(CanvasConfigCollapsibleContainer c) {
        container = c;
    }

    @Override
    public void run() {
        container.prepareLayout();
        // With no selection yet, the first entry of views becomes the selected view, so the getX
        // and getY calls below have a target.
        if (container.getSelectedView() == null) {
            container.setSelectedView((View) container.views.get(0));
        }
        container.selectedViewX = container.getSelectedView().getX();
        container.selectedViewY = container.getSelectedView().getY();
        CanvasConfigCollapsibleContainer.applyLayout(container);
        container.positionViews();
        container.setOnTouchListener(container);
        // Run here so that a locked pan tool or a missing tool is corrected and the matching dot
        // is highlighted before the first display.
        container.onPanFinished();
        container.updateSelectionIndicator();
        CanvasConfigCollapsibleContainer.finishLayout(container);
        // We may appear when the post layout finally happens. So fade in.
        if (container.getVisibility() == View.VISIBLE) {
            container.setAlpha(0);
            container.animate().alpha(1).setDuration(200).start();
        }
    }
}
