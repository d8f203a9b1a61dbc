/*
 * Builds numbered-list groups on top of BulletViewFactory, reusing its initListeners wiring in
 * createView. restoreView sets the indent and number before the group is attached. A failure in
 * that step is logged and the restore continues, so the group is still inserted. After insertion
 * it restores the text and, for the focused group, a clamped cursor.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

/**
 * This class creates NumBulletViewGroups
 */
public class NumBulletViewFactory extends BulletViewFactory {
  /**
   * The shared logger for this factory, used to record restore failures.
   */
  protected static final logging.Logger2 logger =
      new logging.Logger2(NumBulletViewFactory.class.getSimpleName(), null);

  public NumBulletViewFactory(Context context,
                              ViewGroup container) {
    super(context, container);
  }

  @Override
  public RichTextViewGroup createView(Context context) {
    NumBulletViewGroup group = new NumBulletViewGroup(this.context, container);
    initListeners(group);
    return group;
  }

  @Override
  public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedInstance, int index) {
    NumBulletViewGroup.NumBulletRVGSavedInstance savedState =
        (NumBulletViewGroup.NumBulletRVGSavedInstance) savedInstance;
    NumBulletViewGroup bulletViewGroup = (NumBulletViewGroup) createView(context);
    bulletViewGroup.timestamp = savedState.timestamp;

    // Exceptions from setIndent or setNumber are logged under the tag "createNewView()" and
    // swallowed. The group is still added with whatever indent and number it already had.
    try {
      bulletViewGroup.setIndent(savedState.indentLevel, true);
      bulletViewGroup.setNumber(savedState.number);
    } catch (Exception e) {
      logger.error("createNewView()", e);
    }

    if (index < 0) {
      container.addView(bulletViewGroup.container2);
    } else {
      container.addView(bulletViewGroup.container2, index);
    }

    bulletViewGroup.composerListener = composerCallback;
    bulletViewGroup.setContentText(savedState.text);
    EvernoteEditText edit = bulletViewGroup.editText;

    // The cursor is clamped to the restored text length. For example, a saved position of 9 on a
    // 4-character line gives 4.
    if (savedState.focused) {
      edit.setSelection(Math.min(savedState.cursorPosition, edit.length()));
    }

    return bulletViewGroup;
  }
}
