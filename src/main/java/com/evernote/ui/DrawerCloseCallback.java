/*
 * Tip-prompt listener that lets a DrawerHelper continue once its prompt goes away. It calls
 * proceed when hiding completes and the helper is not finished, or as soon as hiding starts from a
 * touch.
 */
package com.evernote.ui;

import android.view.MotionEvent;

class DrawerCloseCallback extends DrawerAbstractActivity.TipListener {
    final DrawerAbstractActivity.DrawerHelper helper;

    DrawerCloseCallback(DrawerAbstractActivity.DrawerHelper helper, int viewResId) {
        // TipListener is an inner class, so this qualified super call takes its enclosing
        // DrawerAbstractActivity instance from helper.activity.
        helper.activity.super(viewResId);
        this.helper = helper;
    }

    @Override
    public void onHidePromptComplete() {
        super.onHidePromptComplete();
        // This isFinished guard means that a touch hide, which already called proceed, only calls
        // it again here if the helper is still unfinished.
        if (!helper.isFinished()) {
            helper.proceed();
        }
    }

    @Override
    public void onHidePrompt(MotionEvent e, boolean fromTouch) {
        super.onHidePrompt(e, fromTouch);
        if (fromTouch) {
            helper.proceed();
        }
    }
}
