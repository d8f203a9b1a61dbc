/*
 * Asks the ThreadUserInfoView behind a layout listener to recompute its text width from its
 * current width, passing true.
 */
package com.evernote.messaging.ui;

class WidthRefreshTask implements Runnable {
    final ThreadUserInfoView.LayoutListener owner;

    WidthRefreshTask(ThreadUserInfoView.LayoutListener listener) {
        this.owner = listener;
    }

    public void run() {
        ThreadUserInfoView threadUserInfoView = this.owner.outer;
        threadUserInfoView.computeTextWidth(threadUserInfoView.getWidth(), true);
    }
}
