/*
 * Builds plain-text groups, attaching ViewGroupFactory's shared listeners straight onto each
 * group's edit text in createView. restoreView obtains a fully wired group from createView and
 * restores its timestamp. It then adds the edit text itself, not a wrapper layout, to the
 * container, and finally refills the text and, for the focused group, the cursor.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

/**
 * This class allows for the creation of EditTextViewGroups
 */
public class EditTextViewFactory extends ViewGroupFactory {

  public EditTextViewFactory(Context context, ViewGroup container) {
    super(context, container);
  }

  @Override
  public RichTextViewGroup createView(Context context) {
    EditTextViewGroup group = new EditTextViewGroup(this.context, container);
    EvernoteEditText textView = group.editText;
    textView.setOnKeyListener(keyListener);
    textView.setOnSelectionChangedListner(selectionListener);
    textView.setCustomSelectionActionModeCallback(actionModeCallback);
    // The watcher is added only when one was set, because the factory may be built without one.
    if (textWatcher != null) {
      textView.addTextChangedListener(textWatcher);
    }
    textView.setOnClickListener(clickListener);
    textView.setOnFocusChangeListener(focusListener);
    textView.setOnEditorActionListener(null);
    textView.setOnLongClickListener(longClickListener);

    // The tag lets the shared key, click and focus listeners map the view back to its group.
    textView.setTag(group);
    group.currentFactory = this;
    group.nextFactory = parentFactory;
    group.composerListener = composerCallback;
    group.attachController(style);
    return group;
  }

  @Override
  public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedInstance,
                                       int index) {
    EditTextViewGroup.EditTextRVGSavedInstance savedState =
        ((EditTextViewGroup.EditTextRVGSavedInstance) savedInstance);
    EditTextViewGroup editTextViewGroup =
        (EditTextViewGroup) createView(context);
    // The timestamp field is set directly here, whereas BulletViewFactory goes through setId.
    editTextViewGroup.timestamp = savedState.timestamp;

    if (index < 0) {
      // The edit text is the group's child in the container. A negative index appends it, and any
      // other index inserts it at that position.
      container.addView(editTextViewGroup.editText);
    } else {
      container.addView(editTextViewGroup.editText, index);
    }

    editTextViewGroup.setContentText(savedState.text);
    EvernoteEditText edit = editTextViewGroup.editText;

    if (savedState.focused) {
      // Clamping keeps the selection inside the restored text. For example, position 20 on 15
      // characters becomes 15.
      edit.setSelection(Math.min(savedState.cursorPosition, edit.length()));
    }

    editTextViewGroup.currentFactory = this;
    editTextViewGroup.nextFactory = parentFactory;
    return editTextViewGroup;
  }
}
