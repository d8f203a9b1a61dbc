/*
 * Implements one block of the rich-text composer: an edit text shown inside a container ViewGroup
 * whose children are blocks, with each child's root view tagged with its group. getResult handles
 * a delete key press at the start of a block, either merging it into the block before or
 * converting it. getResultFor and the createView* methods split, replace or swap blocks through
 * factories, and each wraps its change in one undo group. Once attachController has run, every
 * text edit is also recorded as an undo action. Copy and cut re-copy a sanitized version of the
 * text, paste converts public note links in the background, and subclasses supply getRootView,
 * getTypeName and the editText field.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.client.Account;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.SpanUtils;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;

import logging.Logger2;
import richtext.undo.TextReplaceAction;
import richtext.undo.UndoAction;
import richtext.undo.UndoManager;
import notes.NoteLinks;

public abstract class AbstractRichTextViewGroup implements RichTextViewGroup
{
  /**
   * Shared logger; ClipboardCopyTask writes to it as well.
   */
  protected static final Logger2 LOG = new Logger2(AbstractRichTextViewGroup.class.getSimpleName(), null);
  protected Context context;
  /**
   * Supplies the UndoManager through getComposerState. It must be set by attachController before
   * createViewAt, createView, createNewView or the merge path of getResult runs, because they call
   * it directly.
   */
  protected RichTextComposerBridge controller;
  protected ViewGroup container;
  /**
   * Receives taps on encrypted spans; getResult also casts it to
   * NewNoteFragment.ViewDeletionListener to report a deleted neighbour.
   */
  protected RichTextComposer.RichTextWatcher composerListener;
  protected EvernoteEditText editText;
  /**
   * Factory for the block that follows this one; it is used for a split-off tail that cannot go
   * into a non-ready block, and when a to-do or bullet block is converted on delete.
   */
  protected ViewGroupFactory nextFactory;
  /**
   * Factory that created this group, assigned by the factory after construction. setContentText
   * reads its textWatcher, so it must be set before any text that is not just spaces is loaded.
   */
  protected ViewGroupFactory currentFactory = null;
  /**
   * Set only when the context is a NewNoteActivity. While it is null, paste does no link
   * conversion and copy does not rewrite links to public URLs.
   */
  protected NewNoteFragment fragment;
  protected ImageView imageView;
  /**
   * Identity returned by getId, taken from System.nanoTime at construction and overwritten on
   * restore so a reloaded block keeps its saved id.
   */
  protected long timestamp;
  /**
   * Ensures that encrypted spans get click handlers only once, on the first setContentText call
   * that passes a Spannable.
   */
  protected boolean spansProcessed;

  public AbstractRichTextViewGroup(Context context, ViewGroup container) {
    this.context = context;
    this.container = container;
    if (context instanceof NewNoteActivity) {
      this.fragment = (NewNoteFragment)((NewNoteActivity)context).getMainFragment();
    }

    this.timestamp = System.nanoTime();
  }

  @Override
  public abstract String getTypeName();

  @Override
  public RichTextViewGroup.ViewGroupResult getResult() {
    EvernoteEditText text = this.getEditText();
    int selectionStart = text.getSelectionStart();
    int selectionEnd = text.getSelectionEnd();
    Editable editable = text.getText();
    EvernoteReadOnlySpan[] readOnlySpans = editable.getSpans(selectionStart, selectionEnd, EvernoteReadOnlySpan.class);
    if (readOnlySpans != null && readOnlySpans.length > 0) {
      if (selectionStart != selectionEnd) {
        return new RichTextViewGroup.ViewGroupResult(true, this);
      }

      if (editable.getSpanStart(readOnlySpans[0]) != selectionStart) {
        return new RichTextViewGroup.ViewGroupResult(true, this);
      }
    }

    Editable previousText = null;
    // Only a bare caret at the very start of the block triggers merging or conversion.
    if (selectionStart == 0 && selectionStart == selectionEnd) {
      int index = this.container.indexOfChild(this.getRootView());
      if (index == 0 && "EditTextViewGroup".equals(this.getTypeName())) {
        return null;
      }

      RichTextViewGroup previous;
      if (index > 0) {
        try {
          // The previous child's view tag holds its group; if the lookup fails, the error is
          // logged and the block is treated as having no previous neighbour.
          previous = (RichTextViewGroup)this.container.getChildAt(index - 1).getTag();
        } catch (Exception e) {
          LOG.error("handleDeleteKeyPress()", e);
          previous = null;
        }
      } else {
        previous = null;
      }

      boolean isEditTextGroup = "EditTextViewGroup".equals(this.getTypeName());
      // Merge: this view is removed and its text appended to the previous block, with the caret
      // left at the join. Example: previous "abc" and this block "de" give previous "abcde", with
      // the caret at 3.
      if (previous != null && previous.isReady() && isEditTextGroup) {
        ViewGroup parent = this.container;
        UndoManager undoManager = this.controller.getComposerState();
        if (undoManager != null) {
          undoManager.beginGroup();
        }

        parent.removeView(this.getRootView());
        previous.update();
        if (previous.isReady()) {
          EvernoteEditText previousEditText = previous.getEditText();
          // -1 marks that the previous block has no edit text to measure.
          int length = -1;
          if (previousEditText != null) {
            previousText = previousEditText.getText();
            length = previousText.length();
          }

          if (this.isReady()) {
            Spannable currentText = this.editText.getText();
            if (currentText.length() > 0) {
              previous.setSpannable(currentText);
            }
          }

          if (previousEditText != null) {
            if (length < 0) {
              length = previousText.length();
            }

            // Uses the length measured before the append, so the caret lands where the merged text
            // begins.
            previousEditText.setSelection(length, length);
          }
        }

        if (undoManager != null) {
          undoManager.endGroup();
        }
      } else {
        // Reached by plain-text blocks whose previous block is absent or not ready, and by every
        // other block type except to-do and bullet.
        if (isEditTextGroup || !(this instanceof ToDoViewGroup) && !(this instanceof BulletViewGroup)) {
          // Example: a text block right after a horizontal rule (the only type whose hasContent is
          // true) deletes the rule. The result is marked consumed and points at the rule.
          if (previous != null && previous.hasContent()) {
            ((NewNoteFragment.ViewDeletionListener)this.composerListener).onViewDeleted(previous);
            return new RichTextViewGroup.ViewGroupResult(true, previous);
          }

          // A blank block is removed; otherwise it stays, and only focus moves back.
          if (TextUtils.isEmpty(text.getText().toString().trim())) {
            this.container.removeView(this.getRootView());
          }

          if (previous != null) {
            previous.update();
          }
          return new RichTextViewGroup.ViewGroupResult(false, previous);
        }

        // A to-do or bullet block with the caret at its start is replaced by a block from
        // nextFactory that keeps its text.
        previous = this.createView(this.context, this.container, this.nextFactory);
      }

      // Moves focus to whichever block now takes the caret.
      previous.update();
      return new RichTextViewGroup.ViewGroupResult(true, previous);
    }

    return null;
  }

  @Override
  public RichTextViewGroup.ViewGroupResult getResultFor(ViewGroupFactory factory) {
    RichTextViewGroup group;
    if (TextUtils.isEmpty(this.getEditText().getText().toString().trim())) {
      group = this.createView(this.context, this.container, factory);
    } else {
      group = this.createNextGroup(this.context, this.container);
    }

    return new RichTextViewGroup.ViewGroupResult(true, group);
  }

  @Override
  public RichTextViewGroup.ViewGroupResult getViewGroupAt(ViewGroupFactory factory) {
    return null;
  }

  @Override
  public RichTextViewGroup.ViewGroupResult getViewGroupFor(ViewGroupFactory factory) {
    return null;
  }

  /**
   * Builds a cleaned copy of copied or cut text. It deletes the text under read-only spans that
   * lie inside encrypted spans or images, and strips decryption markup (background colours,
   * read-only spans and the decrypted span itself) so decrypted text copies as plain text. It also
   * replaces internal note-view links with public URLs when an account is known. If anything
   * changed, the copy is put on the clipboard 1000 ms later via ClipboardCopyTask. It always
   * returns false, and any throwable is logged.
   */
  protected boolean sanitizeForPaste(SpannableStringBuilder builder) {
    try {
      Account account = this.fragment != null ? this.fragment.getAccount() : null;
      // All edits are made to this copy; the builder handed to the listener is left as it was.
      SpannableStringBuilder copy = new SpannableStringBuilder(builder);
      EvernoteEncryptedTextSpan[] encryptedSpans = copy.getSpans(0, copy.length(), EvernoteEncryptedTextSpan.class);
      boolean modified;
      if (encryptedSpans != null && encryptedSpans.length > 0) {
        for (EvernoteEncryptedTextSpan span : encryptedSpans) {
          for (EvernoteReadOnlySpan readOnlySpan : copy.getSpans(copy.getSpanStart(span), copy.getSpanEnd(span), EvernoteReadOnlySpan.class)) {
            // Offsets are re-read for each span because earlier deletions shift the text.
            copy.replace(copy.getSpanStart(readOnlySpan), copy.getSpanEnd(readOnlySpan), "");
          }
        }

        // Set whenever any encrypted span exists, even if no read-only text was removed.
        modified = true;
      } else {
        modified = false;
      }

      EvernoteDecryptedTextSpan[] decryptedSpans = copy.getSpans(0, copy.length(), EvernoteDecryptedTextSpan.class);
      if (decryptedSpans != null && decryptedSpans.length > 0) {
        for (EvernoteDecryptedTextSpan span : decryptedSpans) {
          int spanStart = copy.getSpanStart(span);
          int spanEnd = copy.getSpanEnd(span);
          BackgroundColorSpan[] backgroundSpans = copy.getSpans(spanStart, spanEnd, BackgroundColorSpan.class);
          for (BackgroundColorSpan backgroundSpan : backgroundSpans) {
            // Only the markup is removed here; the decrypted characters themselves stay in the
            // copy.
            copy.removeSpan(backgroundSpan);
          }

          EvernoteReadOnlySpan[] readOnlySpans = copy.getSpans(spanStart, spanEnd, EvernoteReadOnlySpan.class);
          for (EvernoteReadOnlySpan readOnlySpan : readOnlySpans) {
            copy.removeSpan(readOnlySpan);
          }

          copy.removeSpan(span);
        }

        modified = true;
      }

      EvernoteImageSpan[] imageSpans = copy.getSpans(0, copy.length(), EvernoteImageSpan.class);
      if (imageSpans != null && imageSpans.length > 0) {
        for (EvernoteImageSpan span : imageSpans) {
          for (EvernoteReadOnlySpan readOnlySpan : copy.getSpans(copy.getSpanStart(span), copy.getSpanEnd(span), EvernoteReadOnlySpan.class)) {
            copy.replace(copy.getSpanStart(readOnlySpan), copy.getSpanEnd(readOnlySpan), "");
          }
        }

        modified = true;
      }

      URLSpan[] urlSpans = copy.getSpans(0, copy.length(), URLSpan.class);
      if (urlSpans != null && urlSpans.length > 0) {
        for (URLSpan span : urlSpans) {
          String url = span.getURL();
          // Only links with the note-view prefix are converted, and only if an account is
          // available; a null result from the conversion leaves the link untouched.
          if (account != null && url != null && url.startsWith("evernote:///view")) {
            String publicUrl = NoteLinks.convertEvernoteNoteLinkToPublicUrl(account, url);
            if (publicUrl != null) {
              int spanStart = copy.getSpanStart(span);
              int spanEnd = copy.getSpanEnd(span);
              copy.removeSpan(span);
              // The span is removed before the replace, so the copied text shows the public URL
              // itself. Example: the linked words "My note" become the URL string.
              copy.replace(spanStart, spanEnd, publicUrl);
              modified = true;
            }
          }
        }
      }

      if (modified) {
        // Posted on the edit text's handler, so this runs only when editText is non-null.
        this.editText.postDelayed(new ClipboardCopyTask(this, copy), 1000L);
      }
    } catch (Throwable e) {
      LOG.error("copy", e);
    }

    return false;
  }

  /**
   * Does nothing without an edit text. Copy and cut return false so the default action still runs,
   * followed by the delayed sanitized re-copy. Paste returns true, taking over from the default
   * paste, only when the fragment exists and the pasted text contains a public note link.
   */
  protected void setupClipboard(boolean enable) {
    if (this.editText != null) {
      this.editText.initFilters(enable);
      this.editText.setClipboardListener(new EvernoteEditText.ClipboardListener() {
        @Override
        public boolean onCopy(SpannableStringBuilder builder, EvernoteEditText text) {
          AbstractRichTextViewGroup.this.sanitizeForPaste(builder);
          return false;
        }

        @Override
        public boolean onCut(SpannableStringBuilder builder, EvernoteEditText text) {
          AbstractRichTextViewGroup.this.sanitizeForPaste(builder);
          return false;
        }

        @Override
        public boolean onPaste(CharSequence sequence, final EvernoteEditText text, final int start, final int end) {
          try {
            if (AbstractRichTextViewGroup.this.fragment == null) {
              return false;
            }

            if (!NoteLinks.containsPublicNoteLink(sequence)) {
              AbstractRichTextViewGroup.LOG.info("clipboard does not contain link", null);
              return false;
            } else {
              final Editable editable = text.getText();

              // The listener replaces start..end in the editable captured at paste time, so the
              // range refers to the text as it was when the paste happened.
              EvernoteLinkConversionAsyncTask task = new EvernoteLinkConversionAsyncTask(AbstractRichTextViewGroup.this.fragment.getAccount(), AbstractRichTextViewGroup.this.context, new AsyncTaskListener() {
                @Override
                public void onCompleted(Exception exception, Object result) {
                  SpannableStringBuilder converted = (SpannableStringBuilder)result;

                  try {
                    // If the fragment has left its activity by the time conversion completes, the
                    // result is dropped.
                    if (AbstractRichTextViewGroup.this.fragment.isAttachedToActivity()) {
                      AbstractRichTextViewGroup.this.fragment.dismissProgressDialog();
                      if (exception != null) {
                        AbstractRichTextViewGroup.LOG.error("exception", exception);
                      } else if (converted == null) {
                        AbstractRichTextViewGroup.LOG.info("text paste data null", null);
                      } else {
                        if (end == editable.length() || editable.charAt(end) == '\n') {
                          // keep a trailing link from swallowing the text typed after it
                          URLSpan[] trailingSpans = converted.getSpans(converted.length(), converted.length(), URLSpan.class);
                          boolean endsWithLink;
                          if (trailingSpans != null && trailingSpans.length > 0) {
                            endsWithLink = true;
                          } else {
                            endsWithLink = false;
                          }

                          if (endsWithLink) {
                            converted.append(' ');
                          }
                        }
                        editable.replace(start, end, converted);
                        AbstractRichTextViewGroup.LOG.info("text paste complete", null);
                      }
                    }
                  } catch (Exception e) {
                    AbstractRichTextViewGroup.LOG.error("result", e);
                  }

                }

                @Override
                public void onStarted() {
                  if (AbstractRichTextViewGroup.this.fragment.isAttachedToActivity()) {
                    AbstractRichTextViewGroup.this.fragment.dismissProgressDialog();
                  }
                }
              });
              task.convert(sequence);
              // The dialog is shown after the task has been started, and the paste is then
              // reported as handled.
              AbstractRichTextViewGroup.this.fragment.showProgressDialog(3386);
              return true;
            }
          } catch (Exception e) {
            AbstractRichTextViewGroup.LOG.error("", e);
            return false;
          }
        }
      });
    }
  }

  @Override
  public void update() {
    View rootView = this.getRootView();
    if (rootView != null) {
      rootView.requestFocus();
    }

  }

  /**
   * Records each edit as a TextReplaceAction while the undo manager is recording.
   * beforeTextChanged keeps the replaced text and the caret, and onTextChanged adds the new text,
   * the caret, the block's index and whether the inserted text does not end in a newline. Example:
   * typing "x" at offset 5 of "hello" records "" → "x", caret 5 → 6, start 5, flag true.
   */
  public void attachController(RichTextComposerBridge controller) {
    this.controller = controller;
    if (this.editText != null) {
      this.editText.addTextChangedListener(new TextWatcher() {
        private int selectionAfter;
        private int selectionBefore;
        private Spannable textBefore = null;
        private Spannable textChanged;

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
          this.textBefore = null;
          UndoManager undoManager = AbstractRichTextViewGroup.this.controller.getComposerState();
          if (undoManager != null && undoManager.isRecording()) {
            // The count characters about to be replaced; this is empty for a plain insertion.
            this.textBefore = (Spannable)sequence.subSequence(start, count + start);
            this.selectionBefore = Selection.getSelectionEnd(sequence);
          }

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
          this.textChanged = null;
          UndoManager undoManager = AbstractRichTextViewGroup.this.controller.getComposerState();
          // If recording was off during beforeTextChanged, textBefore is null and no action is
          // added, so the before and after halves always belong to the same edit.
          if (this.textBefore != null && undoManager != null && undoManager.isRecording()) {
            this.textChanged = (Spannable)sequence.subSequence(start, count + start);
            this.selectionAfter = Selection.getSelectionEnd(sequence);
            int index = container.indexOfChild(getRootView());
            boolean endsWithoutNewline;
            if (textChanged.length() > 0 && textChanged.charAt(textChanged.length() - 1) == '\n') {
              endsWithoutNewline = false;
            } else {
              endsWithoutNewline = true;
            }

            undoManager.addAction(new TextReplaceAction(AbstractRichTextViewGroup.this, index, this.textBefore, this.textChanged, this.selectionBefore, this.selectionAfter, start, endsWithoutNewline));
          }

        }
      });
    }

  }

  /**
   * Splits at the caret using this block's own factory; a non-ready block splits at 0.
   */
  public RichTextViewGroup createNextGroup(Context context, ViewGroup group) {
    return this.createViewAt(context, group, this.currentFactory, this.isReady() ? this.editText.getSelectionStart() : 0);
  }

  @Override
  public RichTextViewGroup createViewAt(Context context, ViewGroup group, ViewGroupFactory factory, int position) {
    UndoManager undoManager = this.controller.getComposerState();
    if (undoManager != null) {
      undoManager.beginGroup();
    }

    boolean ready = this.isReady();
    InputFilter[] filters = null;
    Spannable spannable = null;
    boolean startsWithNewline = false;
    CharSequence tail;
    if (ready) {
      spannable = this.editText.getText();
      int length = spannable.length();
      // -1 is treated as the start of the text.
      if (position == -1) {
        position = 0;
      }

      if (length > 0 && position < length) {
        startsWithNewline = spannable.charAt(position) == '\n';
        tail = spannable.subSequence(startsWithNewline ? position + 1 : position, length);
        boolean afterNewline = position > 0 && !startsWithNewline && spannable.charAt(position - 1) == '\n';
        boolean readOnly = SpanUtils.isReadOnlyRange((Spannable)tail, 0, tail.length());
        // A read-only tail has its input filters swapped for EMPTY_FILTERS during the deletion, so
        // the filters do not act on it. The finally block restores them even if the deletion
        // throws.
        if (readOnly) {
          filters = this.editText.getFilters();
          this.editText.setFilters(EvernoteEditText.EMPTY_FILTERS);
        }

        try {
          spannable = SpanUtils.deleteTextFromSpan(spannable, afterNewline ? position - 1 : position);
        } finally {
          if (readOnly && filters != null) {
            this.editText.setFilters(filters);
          }
        }
      } else {
        // Caret at or past the end: there is nothing to carry over, so the new block starts empty.
        tail = "";
      }
    } else {
      tail = null;
    }

    int index = group.indexOfChild(this.getRootView());
    // A different factory with no text left and no leading newline replaces this block at its
    // index, for example a blank bullet turned into a to-do. Otherwise the new block goes right
    // after this one.
    if (factory != this.currentFactory && !startsWithNewline && (spannable == null || spannable.length() == 0)) {
      group.removeView(this.getRootView());
    } else {
      ++index;
    }

    RichTextViewGroup created = factory.createView(context);
    group.addView(created.getRootView(), index);
    // A block without an edit text cannot hold the tail, so the tail goes into another block from
    // nextFactory placed after it.
    if (!created.isReady()) {
      if (tail != null && tail.length() > 0) {
        RichTextViewGroup next = this.nextFactory.createView(context);
        group.addView(next.getRootView(), index + 1);
        next.setContentText(tail);
      }

      created.update();
    } else {
      created.setContentText(tail);
      created.update();
    }

    if (created instanceof NumBulletViewGroup) {
      // Any numbered-bullet insert renumbers every numbered block in the container.
      NumBulletViewGroup.renumberAll(group);
    }

    if (undoManager != null) {
      undoManager.endGroup();
    }

    return created;
  }

  @Override
  public RichTextViewGroup createView(Context context, ViewGroup group, ViewGroupFactory factory) {
    int index = group.indexOfChild(this.getRootView());
    UndoManager undoManager = this.controller.getComposerState();
    if (undoManager != null) {
      undoManager.beginGroup();
    }

    RichTextViewGroup created = factory.createView(context);
    group.removeView(this.getRootView());
    group.addView(created.getRootView(), index);
    created.update();
    if (this.isReady() && created.isReady()) {
      created.setContentText(this.editText.getText());
    }

    if (undoManager != null) {
      undoManager.endGroup();
    }

    return created;
  }

  @Override
  public RichTextViewGroup createNewView(Context context, ViewGroup group, ViewGroupFactory factory) {
    RichTextViewGroup[] neighbours = new RichTextViewGroup[2];
    this.controller.updateViewsWith(this, neighbours);
    UndoManager undoManager = this.controller.getComposerState();
    if (undoManager != null) {
      undoManager.beginGroup();
    }

    RichTextViewGroup created;
    try {
      group.removeView(this.getRootView());
      if (neighbours[0] != null) {
        return neighbours[0];
      }

      if (neighbours[1] != null) {
        return neighbours[1];
      }

      created = factory.createView(context);
      group.addView(created.getRootView());
    } finally {
      if (undoManager != null) {
        undoManager.endGroup();
      }

    }

    return created;
  }

  @Override
  public abstract View getRootView();

  @Override
  public boolean hasContent() {
    // True only for HorizontalRuleViewGroup; getResult uses this to delete a rule that sits before
    // a text block.
    return this instanceof HorizontalRuleViewGroup;
  }

  @Override
  public boolean isEmpty() {
    // A block with no edit text always counts as empty; otherwise whitespace-only text counts as
    // empty.
    return this.isReady() ? TextUtils.isEmpty(this.getEditText().getText().toString().trim()) : true;
  }

  @Override
  public boolean isResource() {
    return this instanceof ResourceViewGroup;
  }

  @Override
  public boolean isReady() {
    // False only for HorizontalRuleViewGroup; callers check this before touching the edit text.
    return !(this instanceof HorizontalRuleViewGroup);
  }

  @Override
  public boolean isSelected() {
    return this instanceof HorizontalRuleViewGroup;
  }

  @Override
  public void setSelected(boolean selected) {
  }

  @Override
  public void setIndex(int index) {
  }

  @Override
  public ViewGroupFactory getFactory() {
    return this.currentFactory;
  }

  @Override
  public long getId() {
    return this.timestamp;
  }

  @Override
  public void setId(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public void applyLayout(SpanManager manager) {
    EvernoteEditText text = this.getEditText();
    int selectionEnd = text.getSelectionEnd();
    // Re-applies spans over the current selection.
    manager.resetSpans(text.getText(), text.getSelectionStart(), selectionEnd);
  }

  @Override
  public void applyStyle(SpanManager manager, int[] styles) {
    if (styles.length != 0) {
      EvernoteEditText text = this.getEditText();
      Editable editable = text.getText();
      if (editable != null && editable.toString().trim().length() > 0) {
        return;
      }

      int length = text.getText().length();
      Spannable current = text.getText();
      int currentLength = current.length();
      if (currentLength != 0 && length != currentLength) {
        currentLength--;
        if (current.charAt(currentLength) != ' ') {
          text.append(" ");
          text.setSelection(length);
        }
      } else {
        text.append(" ");
        text.setSelection(length);
      }

      for (int style : styles) {
        manager.startSpan(style, editable, 0, 1);
      }
    }
  }

  @Override
  public void onAttached(ToolbarManager manager) {
    EditText text = this.getEditText();
    int selectionEnd = text.getSelectionEnd();
    // The toolbar is interactive only while a non-empty range is selected.
    manager.setInteractive(text.getSelectionStart() != selectionEnd);
  }

  @Override
  public boolean matchesRedo(UndoAction action) {
    if (this.editText != null && action.getType() == UndoAction.ActionType.TextReplace) {
      Editable editable = this.editText.getEditableText();
      SpannableString backup = new SpannableString(editable);
      int selectionStart = this.editText.getSelectionStart();
      int selectionEnd = this.editText.getSelectionEnd();

      try {
        if (((TextReplaceAction)action).redoEdit(editable)) {
          this.update();
          return true;
        }
      } catch (Throwable e) {
        this.editText.setText(backup);
        this.editText.setSelection(selectionStart, selectionEnd);
        this.update();
        LOG.error("doUndoAction(): Exception while replace text ", e);
      }
    }

    StringBuilder message = new StringBuilder();
    message.append("doUndoAction(): rejected action:");
    message.append(action.toString());
    LOG.error(message.toString(), null);
    return false;
  }

  @Override
  public boolean matchesUndo(UndoAction action) {
    if (this.editText != null && action.getType() == UndoAction.ActionType.TextReplace) {
      Editable editable = this.editText.getEditableText();
      if (((TextReplaceAction)action).undoEdit(editable)) {
        this.update();
        return true;
      }
    }

    return false;
  }

  @Override
  public EvernoteEditText getEditText() {
    return this.editText;
  }

  @Override
  public void setSpannable(Spannable spannable) {
    EvernoteEditText text = this.getEditText();
    if (!TextUtils.isEmpty(spannable.toString().trim()) && text != null) {
      int length = text.getText().length();
      text.append(spannable);
      text.setSelection(length);
    }

  }

  @Override
  public void setContentText(CharSequence sequence) {
    if (sequence != null && sequence.length() != 0) {
      boolean processed = this.spansProcessed;
      if (!processed && sequence instanceof Spannable) {
        this.spansProcessed = true;
        Spannable spannable = (Spannable)sequence;
        EvernoteEncryptedTextSpan[] encryptedSpans = spannable.getSpans(0, sequence.length(), EvernoteEncryptedTextSpan.class);
        if (encryptedSpans != null && encryptedSpans.length > 0) {
          for (final EvernoteEncryptedTextSpan span : encryptedSpans) {
            int spanStart = spannable.getSpanStart(span);
            int spanEnd = spannable.getSpanEnd(span);
            spannable.setSpan(new ClickableSpan() {
              @Override
              public void onClick(View view) {
                try {
                  if (composerListener != null) {
                    Editable editable = getEditText().getText();
                    // Offsets are looked up at tap time, because edits after loading may have
                    // moved the span.
                    int start = editable.getSpanStart(span);
                    int end = editable.getSpanEnd(span);
                    composerListener.onEncryptedSpanTap(AbstractRichTextViewGroup.this, span, start, end);
                  }

                } catch (Throwable e) {
                  LOG.error("onClick", e);
                }
              }
            }, spanStart, spanEnd, 33);
          }
        }
      }

      if (!TextUtils.isEmpty(sequence)) {
        int last = sequence.length() - 1;
        if (Character.valueOf(sequence.charAt(last)) == '\n') {
          sequence = sequence.subSequence(0, last);
        }
      }

      if (sequence != null && sequence.length() > 0) {
        int length = sequence.length();
        boolean onlySpaces = true;
        for (int i = 0; i < length; ++i) {
          // Only the space character counts; a tab or newline makes the text loadable.
          if (sequence.charAt(i) != ' ') {
            onlySpaces = false;
            break;
          }
        }

        // if string contains only spaces, return
        if (onlySpaces) {
          return;
        }

        EvernoteEditText text = this.getEditText();
        // the factory's watcher is detached while the text is replaced
        TextWatcher watcher = this.currentFactory.textWatcher;
        if (watcher != null) {
          text.removeTextChangedListener(watcher);
        }

        text.setText(sequence);
        if (watcher != null) {
          text.addTextChangedListener(watcher);
        }
      }
    }

  }

}
