package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.evernote.ui.widget.EvernoteEditText;

public class ToDoViewFactory extends ViewGroupFactory {
    public ToDoViewFactory(Context ctx, ViewGroup editorContent) {
        super(ctx, editorContent);
    }

    @Override
    public RichTextViewGroup createView(Context context) {
        final ToDoViewGroup group = new ToDoViewGroup(this.context, this.container);
        EvernoteEditText editor = group.editText;
        editor.setOnSelectionChangedListner(this.selectionListener);
        editor.setCustomSelectionActionModeCallback(this.actionModeCallback);
        // Only the text watcher is optional; the other listeners are set even when null, and the
        // editor action listener is always cleared.
        if (this.textWatcher != null) {
            editor.addTextChangedListener(this.textWatcher);
        }
        editor.setOnFocusChangeListener(this.focusListener);
        editor.setOnKeyListener(this.keyListener);
        editor.setOnEditorActionListener(null);
        editor.setOnClickListener(this.clickListener);
        editor.setOnLongClickListener(this.longClickListener);
        // Both the editor and the row's root view carry the group as their tag, so code that gets
        // only a view can find the group.
        editor.setTag(group);
        group.getRootView().setTag(group);
        CompoundButton.OnCheckedChangeListener ccl = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                RichTextViewGroup.ViewGroupListener viewGroupListener = ToDoViewFactory.this.viewGroupListener;
                // With no view group listener, a checkbox change is neither reported nor passed on
                // through dispatchCheckChanged.
                if (viewGroupListener != null) {
                    viewGroupListener.onChanged(group);
                    group.dispatchCheckChanged(isChecked);
                }
            }
        };
        group.getCheckBox().setOnCheckedChangeListener(ccl);
        group.composerListener = this.composerCallback;
        ViewGroupFactory parentFactory = this.parentFactory;
        group.currentFactory = this;
        group.nextFactory = parentFactory;
        group.attachController(this.style);
        return group;
    }

    @Override
    public RichTextViewGroup restoreView(Context context, RVGSavedInstance riState, int viewNumber) {
        final ToDoViewGroup.ToDoRVGSavedInstance state = (ToDoViewGroup.ToDoRVGSavedInstance) riState;
        final ToDoViewGroup group = (ToDoViewGroup) createView(context);
        group.timestamp = riState.timestamp;
        // A negative viewNumber appends the row at the end of the container; otherwise the row is
        // inserted at that index.
        if (viewNumber < 0) {
            this.container.addView(group.getRootView());
        } else {
            this.container.addView(group.getRootView(), viewNumber);
        }
        group.setContentText(state.text);
        // The checked state is posted to the container, so it is applied after the row has been
        // added and its text set.
        this.container.post(new Runnable() {
            @Override
            public void run() {
                group.setChecked(state.checked);
            }
        });
        EvernoteEditText editor = group.editText;
        if (state.focused) {
            // The saved cursor is clamped to the text length, so position 12 in a 9-character text
            // becomes 9.
            editor.setSelection(Math.min(state.cursorPosition, editor.length()));
        }
        return group;
    }
}
