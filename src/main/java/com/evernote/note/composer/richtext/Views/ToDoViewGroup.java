package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.oldEverTask.R;

import stringutil.StringAppender;
import richtext.undo.CheckAction;
import richtext.undo.UndoAction;
import richtext.undo.UndoManager;

public class ToDoViewGroup extends AbstractRichTextViewGroup {

  protected static final logging.Logger2 logger =
      new logging.Logger2(ToDoViewGroup.class.getSimpleName(), null);

  private RelativeLayout rootLayout;

  private CheckBox checkBox;
  /**
   * Held true only inside setChecked, so dispatchCheckChanged records no undo action during a
   * change made in code.
   */
  private boolean ignoreCheckEvents = false;

  public ToDoViewGroup(Context context, ViewGroup container) {
    super(context, container);
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootLayout = (RelativeLayout)
        inflater.inflate(R.layout.todo_richtext_view, container, false);
    checkBox = rootLayout.findViewById(R.id.checkbox_mini);
    editText = rootLayout.findViewById(R.id.text);
    setupClipboard(true);
  }


  @Override
  public String getTypeName() {
    return "ToDoViewGroup";
  }

  @Override
  public View getRootView() {
    return rootLayout;
  }

  @Override
  public RVGSavedInstance saveState() {
    // The saved state holds the timestamp, whether the layout holds focus, the text up to its
    // length, the selection end as the cursor, and the checkbox state.
    final Spannable spannedText = editText.getText();
    return new ToDoRVGSavedInstance(timestamp,
        rootLayout.hasFocus(),
        spannedText.subSequence(0, spannedText.length()),
        editText.getSelectionEnd(), checkBox.isChecked());
  }

  @Override
  public void appendXml(boolean preview, StringBuilder sb) {
    StringAppender.append(sb, "<", "div", ">", "<");
    sb.append("en-todo");

    if (checkBox.isChecked()) {
      StringAppender.append(sb, " ", "checked", "=", "\"true\"");
    }
    sb.append("/>");
    editText.copyContentTo(sb);
    sb.append("</");
    sb.append("div");
    sb.append(">");
  }

  @Override
  public void setContentText(CharSequence text) {
    // Null or empty text returns at once and leaves the current content untouched.
    if (TextUtils.isEmpty(text)) {
      return;
    }

    if (text instanceof Spannable) {
      // Encrypted spans are handled only when the input is Spannable.
      spansProcessed = true;

      // Make encrypted spans tappable
      final Spannable spannableText = (Spannable) text;
      final EvernoteEncryptedTextSpan[] eSpans =
          spannableText.getSpans(0, text.length(), EvernoteEncryptedTextSpan.class);
      if (eSpans != null && eSpans.length > 0) {
        for (final EvernoteEncryptedTextSpan span : eSpans) {
          final int spanStart = spannableText.getSpanStart(span),
              spanEnd = spannableText.getSpanEnd(span);
          // The clickable span covers the same range as the encrypted span.
          // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing when text is typed at either edge.
          spannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              try {
                if (composerListener != null) {
                  final Editable spanned = editText.getText();
                  // The span's bounds are looked up again at tap time, because edits after loading
                  // may have moved it.
                  final int start = spanned.getSpanStart(span),
                      end = spanned.getSpanEnd(span);
                  composerListener.onEncryptedSpanTap(ToDoViewGroup.this, span,
                      start, end);
                }
              } catch (Throwable t) {
                // Any failure in the tap handler is logged and never propagates out of the click.
                logger.error("onClick", t);
              }
            }
          }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    }

    CharSequence tail = null;
    boolean onlySpaces = true;
    final int len = text.length();

    // The loop scans up to the first newline and splits there. For "buy milk\neggs", the head "buy
    // milk" stays here and the tail "eggs" goes on. For "a\n", there is no tail. Because a newline
    // is not a space, onlySpaces stays true only for input made entirely of spaces.
    for (int i = 0; i < len; i++) {
      char c = text.charAt(i);
      if (c != ' ') {
        onlySpaces = false;
      }

      if (c == '\n') {
        CharSequence head = text.subSequence(0, i);
        if (i < len - 1) {
          tail = text.subSequence(i + 1, len);
        }
        text = head;
        break;
      }
    }

    // Input of spaces alone, such as "   ", sets nothing and creates no following group.
    if (onlySpaces) {
      return;
    }

    if (text != null && text.length() > 0) {
      final EvernoteEditText edit = editText;
      // The factory's watcher is detached around setText so loading content does not trigger
      // text-change handling, and it is reattached afterwards.
      final TextWatcher watcher = currentFactory.textWatcher;

      if (watcher != null) {
        edit.removeTextChangedListener(watcher);
      }
      edit.setText(text);

      if (watcher != null) {
        edit.addTextChangedListener(watcher);
      }
    }

    // The remaining lines go into a new group from nextFactory, inserted right after this root.
    // Its own setContentText splits again, so each further line gets its own group. If this root
    // is not in the container, indexOfChild gives -1 and the new group lands at position 0.
    if (tail != null) {
      RichTextViewGroup vg = nextFactory.createView(context);
      int index = container.indexOfChild(rootLayout);
      container.addView(vg.getRootView(), index + 1);
      vg.setContentText(tail);
    }
  }

  @Override
  public boolean matchesUndo(UndoAction undoAction) {
    // CheckChanged actions are handled here, and the view is refreshed only when the action
    // matched this group. Every other action type goes to the superclass.
    if (undoAction.getType() == UndoAction.ActionType.CheckChanged) {
      boolean matched = ((CheckAction) undoAction).applyCheckState(this);
      if (matched) {
        update();
      }
      return matched;
    }
    return super.matchesUndo(undoAction);
  }

  @Override
  public boolean matchesRedo(UndoAction undoAction) {
    if (undoAction.getType() == UndoAction.ActionType.CheckChanged) {
      // Redo of a CheckChanged action uses revertCheckState and refreshes the view only on a
      // match. Other action types fall through to the superclass.
      boolean matched = ((CheckAction) undoAction).revertCheckState(this);
      if (matched) {
        update();
      }
      return matched;
    }
    return super.matchesRedo(undoAction);
  }

  public CheckBox getCheckBox() {
    return checkBox;
  }

  public boolean isChecked() {
    return checkBox.isChecked();
  }

  /**
   * An action is recorded only when events are not suppressed and an undo manager exists and is
   * recording. It stores the group's current position in the container along with the new state.
   */
  public void dispatchCheckChanged(boolean checked) {
    if (!ignoreCheckEvents) {
      UndoManager manager = controller.getComposerState();
      if (manager != null && manager.isRecording()) {
        int index = container.indexOfChild(rootLayout);
        manager.addAction(new CheckAction(this, index, checked));
      }
    }
  }

  /**
   * The flag is set only for the duration of checkBox.setChecked and cleared right after, so any
   * dispatchCheckChanged made during that call is ignored.
   */
  public void setChecked(boolean checked) {
    ignoreCheckEvents = true;
    checkBox.setChecked(checked);
    ignoreCheckEvents = false;
  }

  @Override
  public void onAttached(ToolbarManager toolbarManager) {
    super.onAttached(toolbarManager);
    // Runs the base attach first, then switches the toolbar's checkbox control on for this group.
    toolbarManager.activateCheckbox();
  }

  public static class ToDoRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance {
    public boolean checked;

    public ToDoRVGSavedInstance(long timestamp, boolean focused,
                                CharSequence text, int cursorPosition,
                                boolean checked) {
      super(timestamp, focused, text, cursorPosition);
      // The type string matches getTypeName().
      type = "ToDoViewGroup";
      this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      // The checked flag is written as an int after the parent's fields. The Parcel constructor
      // must read them back in that same order.
      dest.writeInt(checked ? 1 : 0);
    }

    /**
     * Recreates instances from a Parcel through the protected constructor below.
     */
    public static final Parcelable.Creator CREATOR =
        new Parcelable.Creator() {
          public Object createFromParcel(Parcel in) {
            return new ToDoRVGSavedInstance(in);
          }

          public Object[] newArray(int size) {
            return new ToDoRVGSavedInstance[size];
          }
        };

    protected ToDoRVGSavedInstance(Parcel in) {
      super(in);
      // Any positive int reads back as checked, matching the 1 or 0 written above.
      checked = in.readInt() > 0;
    }
  }
}
