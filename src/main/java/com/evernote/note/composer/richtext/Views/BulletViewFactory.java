/*
 * Builds bullet-list groups for the composer and rebuilds them from saved state. createView
 * constructs the group and passes it to initListeners, which attaches this factory's shared
 * listeners to the group's edit text and links the group back to this factory and to the parent
 * factory. restoreView goes through createView, inserts the group's container2 into the container,
 * and then refills its text, cursor and indent. NumBulletViewFactory reuses initListeners for its
 * own groups.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

/**
 * This class allows for the creation of BulletViewGroups
 */
public class BulletViewFactory extends ViewGroupFactory {

  public BulletViewFactory(Context context,
                           ViewGroup container) {
    super(context, container);
  }

  @Override
  public RichTextViewGroup createView(Context context) {
    RichTextViewGroup group = new BulletViewGroup(this.context, container);
    initListeners((BulletViewGroup) group);
    return group;
  }

  @Override
  public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedInstance, int index) {
    BulletViewGroup.BulletRVGSavedInstance savedState =
        ((BulletViewGroup.BulletRVGSavedInstance) savedInstance);
    BulletViewGroup bulletViewGroup =
        (BulletViewGroup) createView(context);
    // The saved timestamp is applied with setId. EditTextViewFactory instead assigns the timestamp
    // field directly.
    bulletViewGroup.setId(savedState.timestamp);

    // A negative index appends the group after the last child. Any other index inserts it at that
    // position.
    if (index < 0) {
      container.addView(bulletViewGroup.container2);
    } else {
      container.addView(bulletViewGroup.container2, index);
    }

    bulletViewGroup.setContentText(savedState.text);
    EvernoteEditText edit = bulletViewGroup.editText;

    // The cursor is restored only for the group that had focus. It is clamped to the restored
    // text: a saved position of 12 on 8 characters gives 8.
    if (savedState.focused) {
      edit.setSelection(Math.min(savedState.cursorPosition, edit.length()));
    }

    bulletViewGroup.setIndentLevel(savedState.indentLevel);
    return bulletViewGroup;
  }

  protected void initListeners(BulletViewGroup bulletViewGroup) {
    EvernoteEditText edit = bulletViewGroup.editText;
    edit.setOnSelectionChangedListner(selectionListener);
    edit.setCustomSelectionActionModeCallback(actionModeCallback);
    // The text watcher is optional, so it is attached only when one was configured.
    if (textWatcher != null) {
      edit.addTextChangedListener(textWatcher);
    }
    edit.setOnFocusChangeListener(focusListener);
    edit.setOnKeyListener(keyListener);
    // Any editor-action listener is cleared, so the edit text has none.
    edit.setOnEditorActionListener(null);
    edit.setOnLongClickListener(longClickListener);
    edit.setOnClickListener(clickListener);

    // Both views carry the group as their tag, so the shared listeners can find the group from
    // whichever view fires.
    edit.setTag(bulletViewGroup);
    bulletViewGroup.container2.setTag(bulletViewGroup);
    bulletViewGroup.composerListener = composerCallback;
    bulletViewGroup.currentFactory = this;
    bulletViewGroup.nextFactory = parentFactory;
    bulletViewGroup.attachController(style);
  }
}
