package com.evernote.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches an activity's content view and tells its listeners when the soft keyboard shows or
 * hides, judged from how much of the window the visible frame leaves covered.
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Receives each change of the soft keyboard's visibility. */
    public interface KeyboardStateListener {
        void onSoftKeyboardStateChanged(boolean visible);
    }

    // Covered share of the root view above which the keyboard counts as shown.
    private static final float KEYBOARD_MIN_SHARE = 0.15f;

    private final CopyOnWriteArrayList<KeyboardStateListener> listeners = new CopyOnWriteArrayList<>();
    private View root;
    private boolean visible;

    public KeyboardVisibilityDetector(Activity activity) {
        root = activity.findViewById(android.R.id.content);
        if (root != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void addListener(KeyboardStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(KeyboardStateListener listener) {
        listeners.remove(listener);
    }

    /** Stops watching the view; no listener hears from it again. */
    public void detach() {
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            root = null;
        }
        listeners.clear();
    }

    @Override
    public void onGlobalLayout() {
        if (root == null) {
            return;
        }
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getRootView().getHeight();
        boolean nowVisible = height - frame.bottom > height * KEYBOARD_MIN_SHARE;
        if (nowVisible != visible) {
            visible = nowVisible;
            for (KeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardStateChanged(visible);
            }
        }
    }
}
