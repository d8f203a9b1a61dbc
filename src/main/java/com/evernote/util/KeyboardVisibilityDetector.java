package com.evernote.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the soft keyboard of an activity's window shows or hides: the keyboard counts as
 * shown while the window's visible frame is more than a quarter shorter than its root view.
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardStateListener {
        void onSoftKeyboardStateChanged(boolean visible);
    }

    private final List<KeyboardStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Rect visibleFrame = new Rect();
    private View rootView;
    private boolean keyboardVisible;

    public KeyboardVisibilityDetector(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(KeyboardStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /** Stops watching the window; no listener is told anything after this. */
    public void detach() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rootView = null;
        }
        listeners.clear();
    }

    @Override
    public void onGlobalLayout() {
        if (rootView == null) {
            return;
        }
        int height = rootView.getRootView().getHeight();
        if (height == 0) {
            return;
        }
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        boolean visible = height - visibleFrame.height() > height / 4;
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            for (KeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardStateChanged(visible);
            }
        }
    }
}
