/*
 * Treats a large gap between the root view's height and the watched view's height as the keyboard
 * being up, and on every layout pass calls either TaskDetailFragment's static onKeyboardShown or
 * onKeyboardHidden.
 */
package com.evernote.task.ui.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

import com.evernote.ui.helper.NetworkUtils;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final TaskDetailFragment fragment;

    private final View view;

    KeyboardVisibilityListener(TaskDetailFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // The gap is compared with 300 passed through NetworkUtils.dpToPx; one of the two hooks
        // runs on every pass, not only when visibility changes.
        int diff = view.getRootView().getHeight() - view.getHeight();
        if (diff > NetworkUtils.dpToPx(300.0F)) {
            TaskDetailFragment.onKeyboardShown(fragment);
        } else {
            TaskDetailFragment.onKeyboardHidden(fragment);
        }
    }
}
