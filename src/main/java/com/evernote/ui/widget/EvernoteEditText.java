/*
 * Extends the AppCompat edit text with hooks for enter, delete, back, selection, autofill and
 * clipboard events, plus an optional password visibility toggle and a hint with a styled range.
 * The filters installed by initFilters turn a lone newline, or an empty edit at offset zero, into
 * synthetic ENTER or DEL key events for the stored key listener, and guard text covered by
 * read-only spans. Cut, copy and paste from the context menu go first to the ClipboardListener and
 * fall back to the default action when it returns false. A watcher added with that listener also
 * hands inserted chunks that hold a public note link to it, and it shares the pasting and
 * suppressPaste flags with the menu path. Watchers added through addTextChangedListener are kept
 * in a list so that text can be replaced without notifying them.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.autofill.AutofillValue;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evernote.android.font.CustomTypefaceSpan;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.ReadOnlySpanState;
import com.evernote.note.composer.richtext.SpannedHtmlWriter;
import com.evernote.util.ErrorReporter;
import com.obnevio.oldEverTask.R;
import logging.Logger2;
import notes.ClipboardUtils;
import notes.NoteLinks;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText that provides a way for the caller to determine when the text has
 * changed from a user key event or other means.
 */
public class EvernoteEditText extends AppCompatEditText {

  protected static final Logger2 LOG = new Logger2("EvernoteEditText", null);
  /**
   * Shared empty array, used as the filter list when no filters remain.
   */
  public static final InputFilter[] EMPTY_FILTERS = new InputFilter[]{};

  /**
   * Called from onKeyPreIme when the back key is released, before the input method handles it.
   */
  public interface BackListener {
    void onBack();
  }

  /**
   * Each method returns true when it handled the action; false makes onTextContextMenuItem run the
   * default cut, copy or paste.
   */
  public interface ClipboardListener {
    boolean onPaste(CharSequence pasteText, EvernoteEditText forEditText, int start, int end);

    boolean onCut(SpannableStringBuilder spannableCppyMessage, EvernoteEditText forEditText);

    boolean onCopy(SpannableStringBuilder builder, EvernoteEditText editText);
  }

  /**
   * Receives the raw start and end from onSelectionChanged, so start can be greater than end; it
   * runs before the superclass handling.
   */
  public interface SelectionChangedListener {
    void onSelectionChanged(View view, int selectionStart, int selectionEnd);
  }

  private ClipboardListener clipboardListener;
  /**
   * A no-argument Handler binds to the looper of the thread that built the view; filters running
   * on another thread post key callbacks through it.
   */
  protected Handler handler = new Handler();
  private BackListener backListener;
  /**
   * True only while onTextContextMenuItem runs with a clipboard listener set; the paste-detecting
   * watcher ignores changes during that time.
   */
  protected boolean pasting;
  /**
   * Set just before the watcher hands text to handlePaste, so the next text change is skipped once
   * and then the flag is cleared.
   */
  protected boolean suppressPaste;
  /**
   * Created lazily by the add and remove overrides; setTextWithoutTriggeringTextChangedListeners
   * detaches and reattaches the watchers it holds.
   */
  private List<TextWatcher> textWatchers;
  /**
   * Kept from setOnKeyListener so the filters can send synthetic key events straight to the
   * listener.
   */
  protected View.OnKeyListener keyListener;
  @Nullable
  protected AutofillCallback autofillListener = null;
  private SelectionChangedListener selectionChangedListener;
  /**
   * Drops an insertion that is exactly one '\n' by returning an empty string and reports it as an
   * ENTER key down instead; any other source returns null, which keeps the edit as typed, so
   * pasted text with newlines among other characters passes through.
   */
  private InputFilter newlineFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      try {
        if (source != null && source.length() == 1 && source.charAt(0) == '\n') {
          if (keyListener != null) {
            final KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
            // Filters may run off the main looper; in that case the listener call is posted to the
            // handler rather than made inline.
            if (Looper.myLooper() != Looper.getMainLooper()) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  keyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_ENTER, keyEvent);
                }
              });
            } else {
              keyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_ENTER, keyEvent);
            }
          }
          // The newline is swallowed even when no key listener is set.
          return "";
        }
      } catch (Exception ex) {
        // Errors are reported, and returning null lets the edit through unchanged; a failure in
        // reporting is itself ignored.
        try {
          ErrorReporter.report(ex);
        } catch (Exception e) {
          // failures while reporting are ignored
        }
      }
      return null;
    }
  };

  /**
   * Matches an edit that replaces the empty range at offset 0 with nothing, which changes no text,
   * and reports it as a DEL key down so the key listener still learns of it.
   */
  private InputFilter deleteFilter = new InputFilter() {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      try {
        if (source != null && source.length() == 0 && start == 0 && end == 0 && dstart == 0 && dend == 0) {
          if (keyListener != null) {
            final KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            if (Looper.myLooper() != Looper.getMainLooper()) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  keyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_DEL, keyEvent);
                }
              });
            } else {
              keyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_DEL, keyEvent);
            }
          }
          return "";
        }
      } catch (Exception ex) {
        try {
          ErrorReporter.report(ex);
        } catch (Exception e) {
          // failures while reporting are ignored
        }
      }
      return null;
    }
  };

  /**
   * An edit whose range touches no EvernoteReadOnlySpan returns null and passes unchanged.
   */
  private InputFilter readOnlyFilter = new InputFilter() {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

      try {
        // Cannot insert into the middle/beginning of read only spans
        EvernoteReadOnlySpan[] spans = dest.getSpans(dstart, dend, EvernoteReadOnlySpan.class);
        if (spans == null || spans.length <= 0) {
          return null;
        }

        // Insertion case (nothing in dest is replaced) ...
        if (dstart == dend) {
          // An insertion is let through only when the last span in the returned array starts at or
          // ends at the cursor and no earlier span did. Example: one span over 5..10, insert at 5
          // gives null and the text goes in; insert at 7 matches nothing and is dropped; adjacent
          // spans 0..5 and 5..10 with an insert at 5 both match, so it is dropped.
          boolean dstartFound = false;
          for (int i = 0; i < spans.length; i++) {
            int spanStart = dest.getSpanStart(spans[i]);
            int spanEnd = dest.getSpanEnd(spans[i]);

            // If the span starts at dstart or ends at dend,
            // we know that we have found the affected span(s)
            if (spanStart == dstart || spanEnd == dend) {
              if (i == spans.length - 1) {
                // These are the last spans
                if (!dstartFound) {
                  return null;
                } else {
                  // dstart equals dend here, so this returns an empty sequence and the insertion
                  // is discarded.
                  return dest.subSequence(dstart, dend);
                }
              }
              // We found at least one span starting with dstart, continue looking for more
              dstartFound = true;
            }
          }

          return dest.subSequence(dstart, dend);
        }

        // For a deletion or replacement over a read-only span, the filter returns the current text
        // of that range, so the text keeps its length. A ReadOnlySpanState records each read-only
        // span with its offsets, together with any image, encrypted, decrypted, clickable or
        // background-colour spans found inside it.
        ReadOnlySpanState spanState = new ReadOnlySpanState();
        for (EvernoteReadOnlySpan span : spans) {
          int spanStart = dest.getSpanStart(span);
          int spanEnd = dest.getSpanEnd(span);
          spanState.starts.add(spanStart);
          spanState.ends.add(spanEnd);
          spanState.spans.add(span);

          // Every span overlapping the read-only range is returned, including the read-only span
          // itself, which matches none of the instanceof checks below.
          Object[] spansToCheck = dest.getSpans(spanStart, spanEnd, Object.class);
          if (spansToCheck != null && spansToCheck.length > 0) {
            for (Object objToCheck : spansToCheck) {
              if (objToCheck instanceof EvernoteImageSpan) {
                int imageStart = dest.getSpanStart(objToCheck);
                int imageEnd = dest.getSpanEnd(objToCheck);
                spanState.starts.add(imageStart);
                spanState.ends.add(imageEnd);
                spanState.spans.add(objToCheck);
              } else if (objToCheck instanceof EvernoteEncryptedTextSpan
                  || objToCheck instanceof EvernoteDecryptedTextSpan) {
                int spanStartEncSpan = dest.getSpanStart(objToCheck);
                int spanEndEncSpan = dest.getSpanEnd(objToCheck);
                spanState.starts.add(spanStartEncSpan);
                spanState.ends.add(spanEndEncSpan);
                spanState.spans.add(objToCheck);
              } else if (objToCheck instanceof ClickableSpan) {
                int spanStartCS = dest.getSpanStart(objToCheck);
                int spanEndCS = dest.getSpanEnd(objToCheck);
                spanState.starts.add(spanStartCS);
                spanState.ends.add(spanEndCS);
                spanState.spans.add(objToCheck);
              } else if (objToCheck instanceof BackgroundColorSpan) {
                int spanStartCS = dest.getSpanStart(objToCheck);
                int spanEndCS = dest.getSpanEnd(objToCheck);

                spanState.starts.add(spanStartCS);
                spanState.ends.add(spanEndCS);
                spanState.spans.add(objToCheck);
              }
            }
          }
        }

        // dend is greater than dstart here because insertions returned above. Example: deleting
        // 3..8 over a read-only span returns the same five characters as plain text.
        char[] sourceChars = new char[dend - dstart];
        TextUtils.getChars(dest, dstart, dend, sourceChars, 0);
        String sourceString = new String(sourceChars);

        // Create a new SpannableStringBuilder which will allow formatting spans to occur
        SpannableStringBuilder ssb = new SpannableStringBuilder(sourceString);
        // The state object spans the whole returned text, and the original spans of the range are
        // not carried over.
        ssb.setSpan(spanState, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
      } catch (Throwable t) {
        LOG.error("read only filter exception", t);
        ErrorReporter.report(t);
      }
      return null;
    }
  };
  /**
   * Width cap in pixels from the layout attribute; onMeasure applies it only when it is above
   * zero.
   */
  private int maxWidth = -1;
  /**
   * Chooses the side of the password toggle: right when true, left when false.
   */
  private boolean isLtr = true;
  /**
   * Character range of the hint styled by setPuckHint; styling is applied only when both this and
   * hintEnd are not -1.
   */
  private int hintStart = -1;
  private int hintEnd = -1;
  protected boolean passwordMode = false;
  private boolean passwordVisible = false;
  private @DrawableRes int showPasswordIconRes;
  private @DrawableRes int hidePasswordIconRes;
  private Drawable toggleDrawable;
  /**
   * Zero means the password icon is left untinted.
   */
  private @ColorInt int tintColor = 0;

  /**
   * The colour is read the next time updatePasswordIcon builds an icon; an icon already shown
   * keeps its tint.
   */
  public void setTintColor(@ColorInt int color) {
    tintColor = color;
  }

  public EvernoteEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public EvernoteEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public EvernoteEditText(Context context) {
    super(context);
    init(context, null);
  }

  private void init(Context context, AttributeSet attrs) {
    // In the layout editor, attribute reading, password setup and the watcher are all skipped.
    if (isInEditMode()) {
      return;
    }

    getTextSize();
    isLtr = true;

    // Under a right-to-left layout, only a password input type, with or without TYPE_CLASS_TEXT,
    // is forced to right-to-left direction and right gravity.
    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
      isLtr = false;
      if (getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD
          || getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
        setTextDirection(View.TEXT_DIRECTION_RTL);
        setGravity(Gravity.RIGHT);
      }
    }

    if (attrs != null) {
      // Width cap and hint range come from the StretchLinearLayout styleable, then password mode
      // and tint from this view's own styleable; each TypedArray is recycled before the next is
      // obtained.
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StretchLinearLayout);

      maxWidth = (int) a.getDimension(R.styleable.StretchLinearLayout_maxWidth, -1);
      hintStart = a.getInt(R.styleable.StretchLinearLayout_hintStart, -1);
      hintEnd = a.getInt(R.styleable.StretchLinearLayout_hintEnd, -1);

      a.recycle();

      a = context.obtainStyledAttributes(attrs, R.styleable.EvernoteEditText);

      passwordMode = a.getBoolean(R.styleable.EvernoteEditText_passwordMode, false);
      tintColor = a.getInt(R.styleable.EvernoteEditText_tintColor, 0);

      a.recycle();
    }

    try {
      if (passwordMode) {
        showPasswordIconRes = R.drawable.ic_visibility_grey_900_24dp;
        hidePasswordIconRes = R.drawable.ic_visibility_off_grey_900_24dp;
        passwordVisible = false;
        setTransformationMethod(PasswordTransformationMethod.getInstance());

        // When the view starts with text, the drawable on the toggle side is cleared here.
        if (!TextUtils.isEmpty(getText())) {
          updatePasswordIcon(false);
        }
      }
    } catch (Exception e) {
      // If the password setup throws, password mode is switched off, so the touch and text-change
      // paths skip the toggle.
      passwordMode = false;
    }
    // Registered through the superclass, so it is not in textWatchers and stays attached during
    // setTextWithoutTriggeringTextChangedListeners.
    super.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
        if (passwordMode) {
          // The toggle icon is shown only while the field holds text; emptying it removes the
          // icon.
          if (s.length() > 0) {
            updatePasswordIcon(true);
          } else {
            updatePasswordIcon(false);
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // Setting the current text again after the watcher exists fires onTextChanged once, so a
    // password field created with text gets its toggle icon.
    setText(getText());

    // Reads the superclass hint, bypassing the override that turns null into an empty string.
    CharSequence hint = super.getHint();

    if (!TextUtils.isEmpty(hint)) {
      setPuckHint(hint);
    }
  }

  /**
   * Normalises the selection with min and max because the start can be after the end. Only a
   * SpannableStringBuilder slice is offered to the listener; any other slice, or an exception,
   * returns false so the default action runs.
   */
  private boolean handleCutOrCopy(int id) {
    try {
      int min = Math.min(getSelectionStart(), getSelectionEnd());
      int max = Math.max(getSelectionStart(), getSelectionEnd());

      CharSequence selectedText = getText().subSequence(min, max);
      if (selectedText instanceof SpannableStringBuilder) {
        if (id == android.R.id.copy) {
          return this.clipboardListener.onCopy((SpannableStringBuilder) selectedText, this);
        } else {
          return this.clipboardListener.onCut((SpannableStringBuilder) selectedText, this);
        }
      }
    } catch (Exception e) {
      LOG.error("onTextCutCopy", e);
    }
    return false;
  }

  /**
   * Writes the text as HTML into outputBuffer; empty text appends nothing. Span flags are reset
   * before the write.
   */
  public void copyContentTo(StringBuilder outputBuffer) {
    // Works on a copy so the written flags (cleared below, set as the HTML writer emits each
    // span) and removed spans below do not affect the live editor text.
    SpannableStringBuilder content = new SpannableStringBuilder(getText());
    if (content.length() > 0) {
      EvernoteDecryptedTextSpan[] spans = content.getSpans(0, content.length(), EvernoteDecryptedTextSpan.class);
      if (spans != null) {
        for (EvernoteDecryptedTextSpan span : spans) {
          span.visible = false;
        }
      }

      EvernoteEncryptedTextSpan[] encSpans = content.getSpans(0, content.length(), EvernoteEncryptedTextSpan.class);
      if (encSpans != null) {
        for (EvernoteEncryptedTextSpan span : encSpans) {
          span.visible = false;
        }
      }

      EvernoteAlignmentSpan[] ats = content.getSpans(0, content.length(), EvernoteAlignmentSpan.class);
      if (ats != null) {
        for (EvernoteAlignmentSpan at : ats) {
          at.enabled = false;
        }
      }

      EvernoteRelativeSizeSpan[] rss = content.getSpans(0, content.length(), EvernoteRelativeSizeSpan.class);
      if (rss != null) {
        for (EvernoteRelativeSizeSpan rs : rss) {
          rs.dirty = false;
          rs.applied = false;
        }
      }

      content.removeSpan(Editable.SPAN_COMPOSING);

      // Spans flagged SPAN_COMPOSING, the input method's in-progress marks, are removed so they do
      // not reach the HTML writer.
      Object[] spansToRemove = content.getSpans(0, content.length(), Object.class);
      if (spansToRemove != null) {
        // Loop backwards to remove items, so we don't get out of index exceptions
        for (int i = spansToRemove.length; --i >= 0; ) {
          Object span = spansToRemove[i];
          if ((content.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
            content.removeSpan(span);
          }
        }
      }

      SpannedHtmlWriter.toHtml(content, outputBuffer);
    }
  }

  /**
   * Uses double-checked lazy creation of the list. Adding the same watcher twice stores it twice,
   * and remove takes out one occurrence.
   */
  @Override
  public void addTextChangedListener(TextWatcher watcher) {
    super.addTextChangedListener(watcher);
    if (textWatchers == null) {
      synchronized (this) {
        if (textWatchers == null) {
          textWatchers = new ArrayList();
        }
      }
    }
    textWatchers.add(watcher);
  }

  /**
   * Forwards the values to the callback after the framework applies them.
   */
  @Override
  public void autofill(@NonNull SparseArray<AutofillValue> values) {
    super.autofill(values);
    if (autofillListener != null) {
      autofillListener.onAutofill(values);
    }
  }

  @Override
  public void beginBatchEdit() {
    // Exceptions from the superclass batch edit are swallowed; endBatchEdit does the same.
    try {
      super.beginBatchEdit();
    } catch (Exception e) {
    }
  }

  /**
   * Adds the newline, delete, and read-only EditText filters below
   *
   * @param blockNewlines Blocks new line insertion
   */
  public void initFilters(boolean blockNewlines) {
    // Filters run in list order, each seeing the previous one's output: the optional newline
    // filter, the delete filter, existing filters except LengthFilter, then the read-only filter.
    // Example: blockNewlines false with existing filters LengthFilter and F gives delete, F,
    // read-only, so the length limit is dropped.
    try {
      ArrayList<InputFilter> finalFilters = new ArrayList<>();
      if (blockNewlines) {
        finalFilters.add(newlineFilter);
      }

      finalFilters.add(deleteFilter);

      InputFilter[] existingFilters = getFilters();
      if (existingFilters != null && existingFilters.length > 0) {
        for (InputFilter filter : existingFilters) {
          if (filter instanceof InputFilter.LengthFilter) {
            LOG.info("initEvernoteEditTextFilters()::skipping max length filter", null);
            continue;
          }

          finalFilters.add(filter);
        }
      }

      finalFilters.add(readOnlyFilter);

      if (finalFilters.size() > 0) {
        InputFilter[] filterArray = new InputFilter[finalFilters.size()];
        finalFilters.toArray(filterArray);
        setFilters(filterArray);
      } else {
        setFilters(EMPTY_FILTERS);
      }
    } catch (Exception e) {
      LOG.info("initEvernoteEditTextFilters()", e);
    }
  }

  /**
   * Null or empty clipboard text returns false, so the default paste runs. The caller must have
   * set a clipboard listener; exceptions are logged and give false.
   */
  protected boolean handlePaste(CharSequence pastedText, int selectionStart, int selectionEnd) {
    try {
      if (TextUtils.isEmpty(pastedText)) {
        return false;
      }

      return this.clipboardListener.onPaste(pastedText, this, selectionStart, selectionEnd);
    } catch (Exception e) {
      LOG.error("onTextPaste", e);
    }

    return false;
  }

  @Override
  public void endBatchEdit() {
    try {
      super.endBatchEdit();
    } catch (Exception e) {
    }
  }

  /**
   * Keeps the top and bottom drawables and the drawable on the side opposite the toggle. With
   * changeIcon true, it shows the hide icon while the password is visible and the show icon
   * otherwise; with false, it clears the toggle side.
   */
  protected void updatePasswordIcon(boolean changeIcon) {
    Drawable[] drawables = getCompoundDrawables();
    Drawable leftDrawable = drawables[0];
    Drawable topDrawable = drawables[1];
    Drawable rightDrawable = drawables[2];
    Drawable bottomDrawable = drawables[3];
    if (changeIcon) {
      Drawable iconToUse = ContextCompat.getDrawable(getContext(), passwordVisible ? hidePasswordIconRes : showPasswordIconRes);
      // Mutating first keeps the tint from affecting other drawables loaded from the same
      // resource.
      iconToUse.mutate();
      if (tintColor != 0) {
        iconToUse = DrawableCompat.wrap(iconToUse);
        DrawableCompat.setTint(iconToUse, tintColor);
      }
      // setCompoundDrawablesWithIntrinsicBounds passes through the setCompoundDrawables override,
      // which records the new icon as toggleDrawable.
      setCompoundDrawablesWithIntrinsicBounds(isLtr ? leftDrawable : iconToUse, topDrawable, isLtr ? iconToUse : rightDrawable, bottomDrawable);
    } else {
      setCompoundDrawablesWithIntrinsicBounds(isLtr ? leftDrawable : null, topDrawable, isLtr ? null : rightDrawable, bottomDrawable);
    }
  }

  @Override
  public CharSequence getHint() {
    // Callers get an empty string instead of null.
    CharSequence hint = super.getHint();

    if (hint == null) {
      hint = "";
    }

    return hint;
  }

  @Override
  protected void onAttachedToWindow() {
    // The cursor is shown while attached and hidden on detach.
    setCursorVisible(true);
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    setCursorVisible(false);
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // The back listener is notified on release, then default pre-IME handling runs; a throwable
    // from it returns false.
    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
      if (this.backListener != null) {
        this.backListener.onBack();
      }
    }

    try {
      return super.onKeyPreIme(keyCode, event);
    } catch (Throwable e) {
      return false;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // An IndexOutOfBoundsException from the superclass is reported, and the cap below is still
    // applied to whatever was measured.
    try {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } catch (IndexOutOfBoundsException e) {
      ErrorReporter.report(e);
    }

    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();
    // Example: maxWidth 300 with a measured width of 480 gives 300; a measured 200 is left alone,
    // and the height is never changed.
    int width = this.maxWidth > 0 && measuredWidth > this.maxWidth ? this.maxWidth : measuredWidth;
    int height = measuredHeight;

    if (width != measuredWidth) {
      setMeasuredDimension(width, height);
    }
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // the saved state is deliberately not restored
    super.onRestoreInstanceState(null);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable parcelable = null;
    try {
      // Returns null when the superclass throws while saving.
      parcelable = super.onSaveInstanceState();
    } catch (Exception e) {
      LOG.error("onSaveInstanceState()::", e);
    }

    return parcelable;
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    // The listener runs before the superclass handles the change.
    if (selectionChangedListener != null) {
      selectionChangedListener.onSelectionChanged(this, selStart, selEnd);
    }

    super.onSelectionChanged(selStart, selEnd);
  }

  @Override
  public boolean onTextContextMenuItem(int id) {
    // Without a clipboard listener every menu item takes the default path and the pasting flag is
    // not touched.
    if (clipboardListener == null) {
      return super.onTextContextMenuItem(id);
    }
    boolean result = false;
    // The flag is set while the menu action runs, so the paste-detection watcher stays
    // inactive until it is cleared below.
    this.pasting = true;

    try {
      switch (id) {
        case android.R.id.paste:
          // Pastes the clipboard text over the normalised selection, falling back to the default
          // paste when the listener declines.
          result = handlePaste(
              ClipboardUtils.getClipboardText(),
              Math.min(getSelectionStart(), getSelectionEnd()),
              Math.max(getSelectionStart(), getSelectionEnd())
          );

          if (!result) {
            result = super.onTextContextMenuItem(id);
          }
          break;
        case android.R.id.cut:
          result = handleCutOrCopy(id);
          if (!result) {
            result = super.onTextContextMenuItem(id);
          }
          break;
        case android.R.id.copy:
          result = handleCutOrCopy(id);
          if (!result) {
            result = super.onTextContextMenuItem(id);
          }
          break;
        default:
          result = super.onTextContextMenuItem(id);
      }
    } catch (Throwable t) {
      LOG.error("onTextContextMenuItem", t);
    } finally {
      this.pasting = false;
    }

    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      int action = event.getAction();
      // Tapping the toggle zone switches between masked and plain text.
      if (passwordMode && event.getAction() == MotionEvent.ACTION_UP) {
        Drawable d = toggleDrawable;
        if (d != null) {
          Rect bounds = d.getBounds();
          int x = (int) event.getRawX();

          // The hit zone is the icon width plus the padding on its side plus 40 px, measured from
          // the view's edge in screen coordinates. Example: icon 48, padding 16 and a view at
          // screen x 100 that is 600 wide gives a 104 px zone, so an LTR tap at raw x 596 or more
          // toggles.
          int recognizedWidth = bounds.width() + (isLtr ? getPaddingRight() : getPaddingLeft()) + 40;
          int[] locations = new int[2];
          getLocationOnScreen(locations);

          if ((isLtr && x >= (locations[0] + getWidth() - recognizedWidth)) || (!isLtr && x <= (locations[0] + recognizedWidth))) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            if (passwordVisible) {
              setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
              setTransformationMethod(null);
            }

            // The selection is saved and put back because changing the transformation method can
            // move the cursor.
            setSelection(selectionStart, selectionEnd);
            passwordVisible = !passwordVisible;
            updatePasswordIcon(true);

            // Turning the tap into a cancel stops the superclass from treating it as a normal tap
            // on the text.
            event.setAction(MotionEvent.ACTION_CANCEL);
            return super.onTouchEvent(event);
          }
        }
      }
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts the touch into layout coordinates by removing the total padding and adding the
        // scroll offset.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        Editable text = getEditableText();
        ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

        // The x check against the line width stops a tap past the end of a line from hitting a
        // span on that line's last character. DOWN selects the span's text and continues default
        // handling; UP runs the span's click and consumes the event.
        if (link != null && link.length > 0 && x >= 0 && x <= layout.getLineWidth(line)) {
          if (action == MotionEvent.ACTION_UP) {
            link[0].onClick(this);
          } else if (action == MotionEvent.ACTION_DOWN) {
            Selection.setSelection(text, text.getSpanStart(link[0]), text.getSpanEnd(link[0]));
            return super.onTouchEvent(event);
          }
          return true;
        } else {
          return super.onTouchEvent(event);
        }
      } else {
        return super.onTouchEvent(event);
      }
    } catch (Throwable t) {
      // Any throwable, for example from a missing layout, reports the event as not handled.
      return false;
    }
  }

  @Override
  public void removeTextChangedListener(TextWatcher watcher) {
    // Creates the list if needed, so removal before any add does not throw.
    super.removeTextChangedListener(watcher);

    if (textWatchers == null) {
      synchronized (this) {
        if (textWatchers == null) {
          textWatchers = new ArrayList();
        }
      }
    }
    textWatchers.remove(watcher);
  }

  public void setBackListeningInterface(BackListener backListener) {
    this.backListener = backListener;
  }

  /**
   * sets the interface to use with the edit text pasting.
   */
  public void setClipboardListener(ClipboardListener listener) {
    this.clipboardListener = listener;

    if (this.pasting) {
      return;
    }

    addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (pasting) {
          return;
        }

        if (suppressPaste) {
          suppressPaste = false;
          return;
        }

        // Only changes that insert more than 20 characters are checked. Example: a single typed
        // character has count 1 and is ignored, while 45 characters inserted at 10 are checked
        // over 10 to 55.
        if (count > 20) {
          int end = start + count;
          CharSequence subChars = s.subSequence(start, end);

          if (NoteLinks.containsPublicNoteLink(subChars)) {
            // Set before handlePaste so that the next text change, such as the listener editing
            // the text, is skipped once.
            suppressPaste = true;
            handlePaste(subChars, start, end);
          }
        }
      }
    });
  }

  @Override
  public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
    // Remembers the drawable on the toggle side for hit testing; a null on that side leaves the
    // previous value in place.
    if (isLtr) {
      if (right != null) {
        toggleDrawable = right;
      }
    } else {
      if (left != null) {
        toggleDrawable = left;
      }
    }
    super.setCompoundDrawables(left, top, right, bottom);
  }

  public void setOnAutofillListener(AutofillCallback listener) {
    autofillListener = listener;
  }

  @Override
  public void setOnKeyListener(View.OnKeyListener onKeyListener) {
    // Stored as well as passed on, so the filters can send synthetic ENTER and DEL events to it.
    this.keyListener = onKeyListener;
    super.setOnKeyListener(onKeyListener);
  }

  public void setOnSelectionChangedListner(SelectionChangedListener listener) {
    this.selectionChangedListener = listener;
  }

  /**
   * Applies the EvernoteFont.PUCK typeface and an absolute size equal to the current text size in
   * pixels over hintStart to hintEnd. Any exception, such as a range outside the hint, is tracked
   * as an event and the hint is left as it was.
   */
  public void setPuckHint(CharSequence text) {
    try {
      SpannableStringBuilder hintText = new SpannableStringBuilder(text);

      if (hintStart != -1 && hintEnd != -1) {
        hintText.setSpan(new CustomTypefaceSpan(EvernoteFont.PUCK.getTypeface(getContext())), hintStart, hintEnd, 0);
        hintText.setSpan(new AbsoluteSizeSpan((int) getTextSize(), false), hintStart, hintEnd, 0);
      }

      super.setHint(hintText);
    } catch (Exception e) {
      Tracker2.trackEvent("internal_android_exception", "EvernoteEditText", "evernote_puck_font_err", 0L);
    }
  }

  @Override
  public void setSelection(int index) {
    // Errors such as out-of-range offsets are logged instead of thrown; the two-argument form does
    // the same.
    try {
      super.setSelection(index);
    } catch (Exception e) {
      LOG.info("setSelection::error" + e.toString(), e);
    }
  }

  @Override
  public void setSelection(int start, int stop) {
    try {
      super.setSelection(start, stop);
    } catch (Exception e) {
      LOG.info("setSelection::error" + e.toString(), e);
    }
  }

  @Override
  public void setTextSize(int unit, float size) {
    super.setTextSize(unit, size);

    getTextSize();
  }

  /**
   * Detaches only the watchers in textWatchers, so the password watcher from init still fires.
   * Reattaching appends them again, after any watcher registered in the meantime.
   */
  public void setTextWithoutTriggeringTextChangedListeners(String text) {
    boolean wereListenersRemoved = false;

    if (textWatchers != null) {
      for (TextWatcher watcher : textWatchers) {
        super.removeTextChangedListener(watcher);
      }
      wereListenersRemoved = true;
    }

    setText(text);

    if (wereListenersRemoved) {
      for (TextWatcher watcher : textWatchers) {
        super.addTextChangedListener(watcher);
      }
    }
  }

  /**
   * Wraps the single value in a one-entry SparseArray under key 0, so the callback gets the same
   * shape as with the multi-value overload.
   */
  @Override
  public void autofill(AutofillValue value) {
    super.autofill(value);
    if (autofillListener != null) {
      SparseArray<AutofillValue> arr = new SparseArray(1);
      arr.append(0, value);
      autofillListener.onAutofill(arr);
    }
  }
}
