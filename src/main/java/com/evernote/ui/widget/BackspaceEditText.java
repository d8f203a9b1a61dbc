/*
 * onCreateInputConnection wraps the base connection in DeleteKeyInputConnection, whose key events
 * travel back through the target connection to this view. setEditable toggles a flag that
 * onTouchEvent checks before delegating.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;

/**
 * Auto complete text view that turns a single-character delete from the
 * input method into backspace key events, and whose touch handling can be
 * switched off.
 */
public class BackspaceEditText extends AutoCompleteTextView {

    private boolean editable = true;

    public BackspaceEditText(Context context) {
        this(context, null);
    }

    public BackspaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(@NonNull EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Without a base connection there is nothing to wrap, so null is passed on.
        if (inputConnection == null) {
            return null;
        }
        // Passing true for mutable lets the wrapper's target be replaced later through setTarget.
        return new DeleteKeyInputConnection(inputConnection, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not editable, the event is reported as unhandled and the base class never sees it,
        // so taps reach none of the base text handling.
        return editable && super.onTouchEvent(event);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private final static class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(final InputConnection target,
                                        final boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(final int beforeLength,
                                             final int afterLength) {
            // Only a one-character delete before the cursor, as from a single backspace, becomes a
            // DEL press and release. Key listeners then see it, and the wrapper reports success.
            if ((beforeLength == 1) && (afterLength == 0)) {
                KeyEvent eventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent eventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                sendKeyEvent(eventDown);
                sendKeyEvent(eventUp);
                return true;
            }
            // Other ranges, such as (2, 0) or (0, 1), are deleted by the target as requested.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
