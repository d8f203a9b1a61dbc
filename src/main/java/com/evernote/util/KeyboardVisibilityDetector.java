package com.evernote.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches an activity's window for the soft keyboard: when more than 15% of the root view is
 * covered the keyboard counts as shown. Listeners hear each change of that state.
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardStateListener {
        void onSoftKeyboardStateChanged(boolean visible);
    }

    private final CopyOnWriteArrayList<KeyboardStateListener> listeners = new CopyOnWriteArrayList<>();
    private View rootView;
    private boolean keyboardVisible;

    public KeyboardVisibilityDetector(Activity activity) {
        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void addListener(KeyboardStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(KeyboardStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stops watching the window; no listener is called afterwards.
     */
    public void detach() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rootView = null;
        }
        listeners.clear();
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    @Override
    public void onGlobalLayout() {
        if (rootView == null) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        boolean shown = height - visible.bottom > height * 0.15;
        if (shown != keyboardVisible) {
            keyboardVisible = shown;
            for (KeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardStateChanged(shown);
            }
        }
    }
}
