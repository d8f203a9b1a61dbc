/*
 * Frame layout holding an EvernoteEditText and a clear icon whose visibility follows whether the
 * field has text. create inflates the layout and wires the icon's click listener and a text
 * watcher; setUpListeners does the same wiring for an instance obtained another way. Either path
 * binds the child views first, since both fields stay null until bindViews runs.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class EditTextContainerView
        extends FrameLayout {

    static {
        new Logger2("EditTextContainerView", null);
    }

    private ImageView clearImage;
    private EvernoteEditText editText;

    public EditTextContainerView(Context context) {
        super(context);
    }

    public EditTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static EditTextContainerView create(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // Inflates with a null root, so no parent layout params are applied and attachToRoot has
        // no effect.
        EditTextContainerView view = (EditTextContainerView) inflater.inflate(R.layout.edit_text_container_view, null, attachToRoot);
        view.bindViews();
        view.clearImage.setOnClickListener(new ContainerClickListener(view));
        view.editText.addTextChangedListener(new FindHelper(view));
        return view;
    }

    public void bindViews() {
        clearImage = (ImageView) this.findViewById(R.id.clear_edit_text_image_view);
        editText = (EvernoteEditText) this.findViewById(R.id.edit_text);
    }

    public void clearText() {
        editText.setText("");
        clearImage.setVisibility(INVISIBLE);
    }

    public EvernoteEditText getEditText() {
        return editText;
    }

    /**
     * Calling this on a view returned by create adds a second text watcher.
     */
    public void setUpListeners() {
        bindViews();
        clearImage.setOnClickListener(new ContainerClickListener(this));
        editText.addTextChangedListener(new FindHelper(this));
    }

    public void showText(String query) {
        // Null or empty input falls through to clearText, which hides the icon.
        if (!TextUtils.isEmpty(query)) {
            editText.setText(query);
            clearImage.setVisibility(VISIBLE);
        } else {
            clearText();
        }
    }

    protected void updateClearVisibility(Editable s) {
        // A null Editable counts as empty, which hides the icon.
        int length = 0;
        if (s != null) {
            length = s.length();
        }
        if (length > 0) {
            clearImage.setVisibility(VISIBLE);
        } else {
            clearImage.setVisibility(INVISIBLE);
        }
    }
}
