/*
 * Represents one bulleted line of the composer: an inflated relative layout holding a bullet
 * marker and an edit text, with that layout serving as the block's root view inside the shared
 * container. The indent is kept both as a number and as the marker's left margin, 70 pixels per
 * level, and the indent methods change the two together. When getResultFor is asked for the next
 * block, a bullet with text spawns a sibling at the same indent. An empty bullet steps out one
 * level, borrowing the list factory of the nearest shallower bullet above it, or leaves the list
 * entirely at level 0. setContentText splits incoming text at newlines into successive blocks, and
 * saveState records the indent in a parcelable saved instance.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import richtext.undo.UndoManager;

public class BulletViewGroup extends AbstractRichTextViewGroup {

    protected static final Logger2 _log = new Logger2(BulletViewGroup.class.getSimpleName(), null);

    protected TextView bulletView;
    /**
     * Nesting depth, 0 at the root; kept in step with bulletView's left margin and read by other
     * bullets when they scan upward in getResultFor.
     */
    protected int indentLevel = 0;

    /**
     * Root view of this block, also used to find the block's position among the container's
     * children.
     */
    protected RelativeLayout container2;

    public BulletViewGroup(Context context, ViewGroup container) {
        super(context, container);

        container2 = (RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bullet_richtext_view, container, false);

        bulletView = (TextView) container2.findViewById(R.id.text_mini);
        bulletView.setText(Html.fromHtml("&bull"));

        editText = (EvernoteEditText) container2.findViewById(R.id.text);

        setupClipboard(true);
    }

    @Override public ViewGroupResult getResultFor(ViewGroupFactory factory) {
        // The text is trimmed, so a line of only whitespace counts as empty and goes down the
        // empty-bullet path.
        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
            // we are a bullet with text, create a new one
            return new ViewGroupResult(true, createNextGroup(context, container));
        }

        // we are an empty bullet
        int nextIndent = indentLevel;
        RichTextViewGroup generatedView = null;

        // An empty indented bullet outdents: the new block sits one level shallower than this one.
        if (nextIndent > 0) {
            // We are an indented bullet
            nextIndent--;

            // Walks upward from this bullet's own index; that view always has an indent above the
            // target, so it is skipped, as are deeper bullets. The first bullet at or above the
            // target level ends the search and lends its factory, while any non-bullet block ends
            // it with no match. Example: an empty bullet at level 2 below a bullet at 2 and a
            // numbered bullet at 1 gives target 1; self and the level-2 bullet are skipped, the
            // numbered one is found, and a numbered item at level 1 is created.
            int nextIndex = container.indexOfChild(container2);
            BulletViewGroup previousBullet = null;
            for (int k = nextIndex; k >= 0; k--) {
                View view = container.getChildAt(k);
                if (view == null) {
                    continue;
                }

                Object holder = view.getTag();
                // Every child's tag must hold its RichTextViewGroup, or this cast fails.
                RichTextViewGroup block = (RichTextViewGroup) holder;

                String type = block.getTypeName();

                // Numbered bullets are matched by type name and cast to this class, so that type
                // must extend it.
                if ("NumBulletViewGroup".equals(type) || "BulletViewGroup".equals(type)) {
                    previousBullet = (BulletViewGroup) block;

                    if (previousBullet.indentLevel > nextIndent) {
                        previousBullet = null;
                        continue;
                    }
                }

                break;
            }

            if (previousBullet != null) {
                // Reusing that bullet's factory keeps the outer list's kind when stepping out a
                // level.
                generatedView = createView(context, container, previousBullet.currentFactory);
                ((BulletViewGroup) generatedView).setIndentLevel(nextIndent);
            } else {
                // No shallower bullet was found above, so the current list kind is kept.
                generatedView = createView(context, container, currentFactory);
                ((BulletViewGroup) generatedView).setIndentLevel(nextIndent);
            }
        } else {
            // We are the root level bullet
            generatedView = createView(context, container, factory);
        }
        return new ViewGroupResult(true, generatedView);
    }

    @Override public RichTextViewGroup createNextGroup(Context context, ViewGroup container) {
        // The new block's creation and its indent change are wrapped in one undo group so they are
        // undone together; both group calls are skipped when there is no undo manager.
        UndoManager u = controller.getComposerState();
        if (u != null) {
            u.beginGroup();
        }
        // The cast below requires super to return a BulletViewGroup; the new sibling takes this
        // bullet's indent.
        RichTextViewGroup item = super.createNextGroup(context, container);

        ((BulletViewGroup) item).setIndentLevel(indentLevel);
        if (u != null) {
            u.endGroup();
        }
        return item;
    }

    public void decreaseIndent() {
        // Precondition: indentLevel above 0, as getViewGroupAt checks before calling; margin and
        // level both drop by one step.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bulletView.getLayoutParams();
        layoutParams.leftMargin -= 70;
        bulletView.setLayoutParams(layoutParams);

        indentLevel--;
    }

    public int getIndentLevel() {
        return indentLevel;
    }

    public void increaseIndent() {
        // Moves the marker right by 70 pixels and counts one more level; margin and level must
        // always change together.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bulletView.getLayoutParams();
        layoutParams.leftMargin += 70;
        bulletView.setLayoutParams(layoutParams);

        indentLevel++;
    }

    public void setIndentLevel(int level) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bulletView.getLayoutParams();
        // Adds to the current margin rather than resetting it, so it expects a bullet still at
        // level 0; for example, level 2 adds 140 pixels.
        layoutParams.leftMargin += 70 * level;
        bulletView.setLayoutParams(layoutParams);

        indentLevel = level;
    }

    @Override public void appendXml(boolean notNull, StringBuilder builder) {
        // Writes only the edit text's content with no wrapping element; the flag is not used.
        editText.copyContentTo(builder);
    }

    @Override public View getRootView() {
        return container2;
    }

    @Override public RVGSavedInstance saveState() {
        Spannable text = editText.getText();
        // Focus is taken from the whole bullet layout rather than the edit text, and the cursor is
        // stored as the selection end.
        return new BulletRVGSavedInstance(timestamp, container2.hasFocus(), text.subSequence(0, text.length()), editText.getSelectionEnd(), indentLevel);
    }

    @Override public void setContentText(CharSequence text) {
        // Null or empty text leaves the block unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (text instanceof Spannable) {
            spansProcessed = true;
            Spannable s = (Spannable) text;
            int len = text.length();
            // Each encrypted span gets a clickable span over the same range, so a tap reaches the
            // composer listener.
            final EvernoteEncryptedTextSpan[] encryptionSpans = s.getSpans(0, len, EvernoteEncryptedTextSpan.class);
            if (encryptionSpans != null && encryptionSpans.length > 0) {
                for (final EvernoteEncryptedTextSpan span : encryptionSpans) {
                    int start = s.getSpanStart(span);
                    int end = s.getSpanEnd(span);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override public void onClick(View widget) {
                            try {
                                if (null != composerListener) {
                                    Editable editable = editText.getText();
                                    // Bounds are read again from the live text at tap time, since
                                    // edits may have moved the span; anything thrown by the
                                    // listener is logged rather than propagated.
                                    int start = editable.getSpanStart(span);
                                    int end = editable.getSpanEnd(span);
                                    composerListener.onEncryptedSpanTap(BulletViewGroup.this, span, start, end);
                                }
                            } catch (Throwable e) {
                                _log.error("onClick", e);
                            }
                        }
                    };
                    s.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Check for newlines and split if any are found.
        CharSequence part1 = text;

        CharSequence part2 = null;
        int len = text.length();
        boolean containsOnlySpaces = true;
        // Finds the first newline: text before it stays here and text after it goes to a new
        // block. containsOnlySpaces only sees characters up to that newline, and the newline
        // itself clears it, so only text made wholly of spaces is dropped. For example, "a\nb"
        // keeps "a" and moves "b", "a\n" leaves part2 null, and "\nb" sets nothing here and moves
        // "b".
        for (int i = 0; i < len; i++) {
            char c = part1.charAt(i);
            if (c != ' ') {
                containsOnlySpaces = false;
            }
            if (c == '\n') {
                part1 = part1.subSequence(0, i);
                if (i < len - 1) {
                    part2 = text.subSequence(i + 1, len);
                }
                break;
            }
        }

        if (containsOnlySpaces) {
            return;
        }

        // part1 is empty when the text starts with a newline; the current content is then kept.
        if (part1 != null && part1.length() > 0) {
            editText.setText(part1);
        }

        if (part2 != null) {
            // The new block is placed right after this one and receives the rest, which its own
            // setContentText may split further.
            RichTextViewGroup g = nextFactory.createView(context);
            container.addView(g.getRootView(), container.indexOfChild(container2) + 1);
            g.setContentText(part2);
        }
    }

    @Override public ViewGroupResult getViewGroupFor(ViewGroupFactory factory) {
        // Indenting keeps the same block: the bullet moves one level deeper and returns itself.
        increaseIndent();
        return new ViewGroupResult(true, this);
    }

    @Override public ViewGroupResult getViewGroupAt(ViewGroupFactory factory) {
        RichTextViewGroup generatedView = null;

        // An indented bullet outdents in place; at level 0 it is replaced by a block from the
        // given factory.
        if (indentLevel > 0) {
            decreaseIndent();
            generatedView = this;
        } else {
            generatedView = createView(context, container, factory);
        }
        return new ViewGroupResult(true, generatedView);
    }

    @Override public void onAttached(ToolbarManager toolbar) {
        super.onAttached(toolbar);
        toolbar.activateBullet();
    }

    @Override public String getTypeName() {
        return "BulletViewGroup";
    }

    /**
     * Adds the indent level to the saved text state; the parcel constructor reads it last, after
     * the parent's fields, matching the order in writeToParcel.
     */
    public static class BulletRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance {

        public int indentLevel;

        public BulletRVGSavedInstance(long timestamp, boolean hasFocus, CharSequence text, int cursorPos, int indentLevel) {
            super(timestamp, hasFocus, text, cursorPos);
            // Overrides the type set by the parent constructor, so a restore sees a bullet.
            type = "BulletViewGroup";

            this.indentLevel = indentLevel;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(indentLevel);
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel in) {
                return new BulletRVGSavedInstance(in);
            }

            @Override
            public Object[] newArray(int size) {
                return new BulletRVGSavedInstance[size];
            }
        };

        protected BulletRVGSavedInstance(Parcel in) {
            super(in);

            indentLevel = in.readInt();
        }
    }
}
