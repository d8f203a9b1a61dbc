/*
 * Owns one TransparentEditText, made on demand by prepare. show adds it to the frame at the stored
 * position, focuses it and asks for the soft keyboard; dismiss hides the keyboard and removes the
 * field. Before prepare, setText, setTextStyle, setTextSize, show and refreshLayout do nothing.
 * The position is kept in x and y and applied as left and top margins, so it survives the field
 * being removed and added again. The editor is its own TextWatcher and reports the whole text
 * after each change, but only between show and dismiss.
 */
package com.evernote.skitchkit.views.active;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evernote.skitchkit.models.DaltetroDomText;

/**
 * Edits a text node in place: a transparent EditText laid over the drawing at the text's origin
 * takes the typing and tells the listener of each change, while the text itself is drawn by the
 * renderer.
 */
public class TextEditor implements TextWatcher {

    public interface EditorListener {
        void onTextChange(String newText);
    }

    public interface SelectionListener {
        void onTextSelected(int start, int end, String selectedText);
    }

    private final FrameLayout frameLayout;
    private TransparentEditText editText;
    private EditorListener listener;
    /**
     * True from show until dismiss. It gates afterTextChanged, so setText before show or after
     * dismiss is not reported, while setText during editing is.
     */
    private boolean editing;
    private float x;
    private float y;

    public TextEditor(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public void setEditorListener(EditorListener listener) {
        this.listener = listener;
    }

    /** Makes the edit field; it is shown by show. */
    public void prepare() {
        // A second call keeps the same field and does not register the watcher twice.
        if (editText == null && frameLayout != null) {
            editText = new TransparentEditText(frameLayout.getContext());
            editText.addTextChangedListener(this);
        }
    }

    public void setText(String text) {
        if (editText != null) {
            // Null becomes empty, and the cursor goes to the end; for "abc" the selection is 3.
            editText.setText(text == null ? "" : text);
            editText.setSelection(editText.length());
        }
    }

    public void setTextStyle(DaltetroDomText.TextStyle textStyle) {
        if (editText != null) {
            // LABEL_TEXT makes the field single-line; any other style leaves it multi-line.
            editText.setSingleLine(textStyle == DaltetroDomText.TextStyle.LABEL_TEXT);
        }
    }

    public void setTextSize(float size) {
        if (editText != null) {
            // The size is in raw pixels, not scaled by the user's font setting.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /** Places the field's top left corner at the given view point. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        refreshLayout();
    }

    public void refreshLayout() {
        // Applies only while the field is attached. Margins are truncated to int, so x = 12.7
        // gives a 12 px margin.
        if (editText != null && editText.getParent() != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            editText.setLayoutParams(params);
        }
    }

    public void show() {
        if (editText == null || frameLayout == null) {
            return;
        }
        // The field is added only when it has no parent, since adding a view that already has a
        // parent throws IllegalStateException.
        if (editText.getParent() == null) {
            frameLayout.addView(editText);
        }
        refreshLayout();
        editing = true;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) frameLayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void dismiss() {
        // Cleared first; the field object is kept, so a later show adds it back with its text.
        editing = false;
        if (editText != null && frameLayout != null) {
            InputMethodManager imm = (InputMethodManager) frameLayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            frameLayout.removeView(editText);
        }
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isTouchInside(MotionEvent event) {
        if (editText == null || editText.getParent() == null) {
            return false;
        }
        // The hit rect is in the frame's coordinates, so the event must be too; its coordinates
        // are truncated to int before the test.
        Rect bounds = new Rect();
        editText.getHitRect(bounds);
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The full current text is sent, not just the changed range.
        if (listener != null && editing) {
            listener.onTextChange(s.toString());
        }
    }
}
