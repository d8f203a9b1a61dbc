package com.evernote.eninkcontrol;

import android.view.View;

/**
 * Runnable used by ENInkControl to set the visibility of its up button
 */
class VisibilityRunnable implements Runnable {
    final ENInkControl control;
    final boolean visible;

    VisibilityRunnable(ENInkControl inkControl, boolean visible) {
        control = inkControl;
        this.visible = visible;
    }

    @Override
    public void run()
    {
        final ENInkControl c = control;
        final boolean vis = visible;
        // Locks the control itself, so navVisible and the button change under the monitor other
        // code holds on it.
        synchronized (c) {
            c.navVisible = vis;
            // INVISIBLE rather than GONE, so the button keeps its place in the layout.
            c.upButton.setVisibility(vis ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
