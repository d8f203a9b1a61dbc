/*
 * Collapses the tool container when run and then clears its pending-refresh flag, so later expands
 * stop queuing this task.
 */
package com.evernote.skitchkit.views.menu;

class DelayedRefreshTask implements Runnable {
    final ToolCanvasConfigCollapsibleContainer container;

    DelayedRefreshTask(ToolCanvasConfigCollapsibleContainer c) {
        container = c;
    }

    @Override
    public void run() {
        container.collapse();
        container.refreshPending = false;
    }
}
