/*
 * Defines the contract every composer block implements: its root view, saved state, content
 * checks, focus and selection, XML output, and factory hooks. It extends ActionMatcher, so each
 * block can answer undo and redo actions. The default methods work through getEditText() and
 * return false or do nothing when it returns null. This lets groups without text, such as rules or
 * attachments, inherit them unchanged. ViewGroupResult pairs a success flag with the group that an
 * operation produced.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.oldEverTask.R;

import richtext.undo.ActionMatcher;

public interface RichTextViewGroup extends ActionMatcher {
  /**
   * The view that factories insert into, or look up in, the composer's container.
   */
  View getRootView();

  RVGSavedInstance saveState();

  // Misc methods
  boolean isEmpty();

  /** Whether the group's edit text is set up, so that its text can be read. */
  boolean isReady();

  boolean hasContent();

  void setSpannable(Spannable spannable);

  boolean isResource();

  boolean isSelected();

  void setSelected(boolean selected);

  void setIndex(int index);

  @NonNull
  String getTypeName();

  void update();

  /**
   * With no edit text, focus requests are ignored.
   */
  default void setFocused(boolean hasFocus) {
    EvernoteEditText text = getEditText();
    if (text != null) {
      if (hasFocus) {
        text.requestFocus();
      } else {
        text.clearFocus();
      }
    }
  }

  EvernoteEditText getEditText();

  /** Shows or hides the divider line of this group's layout; a layout without one is left as it is. */
  default void setDividerVisibility(int visibility) {
    View root = getRootView();
    // A null root, or a layout without the divider id, is skipped, so calling this is harmless for
    // any group.
    View divider = root != null ? root.findViewById(R.id.divider) : null;
    if (divider != null) {
      divider.setVisibility(visibility);
    }
  }

  /**
   * Returns true only for a collapsed cursor at offset 0. A selection from 0 to 3 gives false, and
   * a group with no edit text also gives false.
   */
  default boolean isCursorAtStart() {
    EvernoteEditText text = getEditText();
    return text != null && text.getSelectionStart() == 0 && text.getSelectionEnd() == 0;
  }

  /**
   * Returns true only when both selection ends equal the text length. On "abc", 3..3 gives true
   * and 2..3 gives false.
   */
  default boolean isCursorAtEnd() {
    EvernoteEditText text = getEditText();
    return text != null && text.getSelectionStart() == text.length() && text.getSelectionEnd() == text.length();
  }

  /** Styling goes through the composer's SpanManager (applyStyle); a group toggles nothing itself. */
  default void toggleSpan(int span) {
  }

  void applyStyle(SpanManager spanManager, int[] selection);

  /**
   * Returns true when the selection ends differ, for example 2..5. A collapsed cursor, or a group
   * without an edit text, gives false.
   */
  default boolean hasSelection() {
    EvernoteEditText text = getEditText();
    return text != null && text.getSelectionStart() != text.getSelectionEnd();
  }

  /** Re-reads the styles active at the selection into the manager. */
  default void applyLayout(SpanManager spanManager) {
    EvernoteEditText text = getEditText();
    if (text != null) {
      // The manager recomputes its active styles from the text between selectionStart and
      // selectionEnd.
      spanManager.resetSpans(text.getText(), text.getSelectionStart(), text.getSelectionEnd());
    }
  }

  long getId();

  void setContentText(CharSequence sequence);

  /**
   * By default the spannable is passed to setSpannable, so a group that has to keep its existing
   * text must override this.
   */
  default void appendContent(Spannable contentText) {
    setSpannable(contentText);
  }

  void onAttached(ToolbarManager toolbarManager);

  /**
   * By default any group whose edit text is ready may be merged.
   */
  default boolean isMergeable() {
    return isReady();
  }

  void setId(long id);

  void appendXml(boolean all, StringBuilder sb);

  // Factory methods
  ViewGroupFactory getFactory();

  RichTextViewGroup createView(Context context, ViewGroup attachedTo,
                                 ViewGroupFactory factory);

  RichTextViewGroup createNewView(Context context, ViewGroup attachedTo,
                                ViewGroupFactory factory);

  RichTextViewGroup createViewAt(Context context, ViewGroup attachedTo,
                             ViewGroupFactory factory, int index);

  ViewGroupResult getResultFor(ViewGroupFactory factory);

  ViewGroupResult getViewGroupAt(ViewGroupFactory factory);

  ViewGroupResult getViewGroupFor(ViewGroupFactory factory);

  ViewGroupResult getResult();

  // Listener interfaces
  public interface ViewGroupListener {
    void onChanged(RichTextViewGroup key);
  }

  /**
   * A plain mutable holder; callers read success before using viewGroup.
   */
  class ViewGroupResult {
    public boolean success;
    public RichTextViewGroup viewGroup;

    public ViewGroupResult(boolean success, RichTextViewGroup viewGroup) {
      this.success = success;
      this.viewGroup = viewGroup;
    }
  }
}
