package richtext.undo;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.evernote.note.composer.richtext.SpanUtils;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.note.composer.undo.ParcelableSpannedText;

import logging.Logger2;

/**
 * A text replacement in one view group: the text at position changes from "from" to "to", with a
 * cursor position recorded for each side.
 */
public class TextReplaceAction extends UndoAction {

    public CharSequence from;
    public CharSequence to;
    public int position;
    public int fromSelPos;
    public int toSelPos;
    private boolean merged = false;

    private static final Logger2 LOG = new Logger2(TextReplaceAction.class.getSimpleName(), null);

    public TextReplaceAction(
        RichTextViewGroup viewGroup,
        int viewGroupIndex,
        CharSequence fromText,
        CharSequence toText,
        int fromSelPos,
        int toSelPos,
        int position,
        boolean mergeable) {

        super(ActionType.TextReplace, true, viewGroup.getId(), mergeable);

        this.from = fromText;
        this.to = toText;
        this.viewIndex = viewGroupIndex;

        // we'd like to nuke any composing spans that may have sneaked their way into the saved
        // text that's in the action stack.
        removeTransientSpans((Spannable) from);
        removeTransientSpans((Spannable) to);

        this.position = position;
        this.fromSelPos = fromSelPos;
        this.toSelPos = toSelPos;
    }

    /** Remove all COMPOSING spans from this text */
    private static void removeTransientSpans(Spannable text) {
        // Removes the span if that Integer object itself was attached as a span; flagged spans are
        // handled by the loop below.
        text.removeSpan(Integer.valueOf(Spanned.SPAN_COMPOSING));
        Object[] spans = text.getSpans(0, text.length(), Object.class);
        if (spans != null)
            for (int i = spans.length - 1; i >= 0; i--) {
                Object span = spans[i];
                int flags = text.getSpanFlags(span);
                if ((flags & Spanned.SPAN_COMPOSING) != 0)
                    text.removeSpan(span);
            }
    }

    private static final String SI_TEXTACTION_FROM = "SI_TEXTACTION_FROM";
    private static final String SI_TEXTACTION_TO = "SI_TEXTACTION_TO";
    private static final String SI_TEXTACTION_POSITION = "SI_TEXTACTION_POSITION";
    private static final String SI_TEXTACTION_FROM_SEL_POS = "SI_TEXTACTION_FROM_SEL_POS";
    private static final String SI_TEXTACTION_TO_SEL_POS = "SI_TEXTACTION_TO_SEL_POS";

    protected static final String SI_TABLETEXTACTION_ROW = "SI_TABLETEXTACTION_ROW";
    protected static final String SI_TABLETEXTACTION_COLUMN = "SI_TABLETEXTACTION_COLUMN";

    public int getRow() {
        return -1;
    }

    public int getColumn() {
        return -1;
    }

    private static final String SI_TEXTACTION_MERGED = "SI_TEXTACTION_MERGED";

    public TextReplaceAction(Bundle savedInstanceState) {
        super(ActionType.TextReplace, savedInstanceState);
        // Assumes both texts were saved; a missing key would throw a NullPointerException on
        // .text.
        from = ((ParcelableSpannedText) savedInstanceState.getParcelable(SI_TEXTACTION_FROM)).text;
        to = ((ParcelableSpannedText) savedInstanceState.getParcelable(SI_TEXTACTION_TO)).text;
        position = savedInstanceState.getInt(SI_TEXTACTION_POSITION);
        fromSelPos = savedInstanceState.getInt(SI_TEXTACTION_FROM_SEL_POS);
        toSelPos = savedInstanceState.getInt(SI_TEXTACTION_TO_SEL_POS);
        merged = savedInstanceState.getBoolean(SI_TEXTACTION_MERGED);
    }

    /**
     * create a bundle for the corrent state
     */
    public Bundle saveState() {
        Bundle b = createBundle();
        b.putParcelable(SI_TEXTACTION_FROM, new ParcelableSpannedText(from));
        b.putParcelable(SI_TEXTACTION_TO, new ParcelableSpannedText(to));
        b.putInt(SI_TEXTACTION_POSITION, position);
        b.putInt(SI_TEXTACTION_FROM_SEL_POS, fromSelPos);
        b.putInt(SI_TEXTACTION_TO_SEL_POS, toSelPos);
        b.putBoolean(SI_TEXTACTION_MERGED, merged);
        return b;
    }

    public boolean isInvalid() {
        return viewIndex < 0;
    }

    public boolean undo(ComposerCallbacks composer) {
        return !isInvalid();
    }

    public boolean undoWith(RichTextViewGroup viewgroup) {
        return !isInvalid();
    }

    @Override
    public boolean canMergeWith(UndoAction oldAction) {
        if (oldAction.type != ActionType.TextReplace) return false;
        if (!mergeable || !oldAction.mergeable) return false;

        TextReplaceAction oldText = (TextReplaceAction) oldAction;

        if (!isSameAction(oldText)) return false;
        // A group that has already ended may not absorb an action from a group that is still open.
        if (lastInGroup && !oldAction.lastInGroup) return false;

        int oldToLength = oldText.getToLength();
        int oldFromLength = oldText.getFromLength();
        int toLength = getToLength();
        int fromLength = getFromLength();

        // don't merge a single typed whitespace into the action stack.
        if (toLength == 1 && to.charAt(0) == ' ')
            return false;

        int deltaActionLength = Math.abs(oldFromLength - oldToLength);

        // if it looks like a single character has been typed
        if (deltaActionLength == 1 && oldFromLength == 0) {
            // the add delta of this action has to be > 0 and our cursors
            // have to match up
            if ((toLength - fromLength) > 0 && oldText.position == position + toLength) {
                if (oldText.to.charAt(0) == ' ')
                    return false;

                // only a SpannableStringBuilder can be appended to.
                if (!(this.to instanceof SpannableStringBuilder)) return false;

                ((SpannableStringBuilder) this.to).append(oldText.to.toString());
            }
            else
                return false;
        }
        else if (deltaActionLength == 1 && oldToLength == 0) {
            return false;
        }
        else {
            // our positions need to match up if we're merging like this.
            if (oldText.position != this.position) return false;

            // A same-length no-op replacement merges without checking deltas.
            if (oldFromLength == oldToLength && oldFromLength == toLength && oldText.to.toString().equals(oldText.from.toString())) {
                // a replacement with the same text and matching lengths merges without further checks
            }
            else if (deltaActionLength == 1) {
                // Once merged, the run only has to keep its direction: both deltas growing or both
                // shrinking. A product of zero or below means they differ.
                if (merged) {
                    int deltaA = toLength - fromLength;
                    int deltaB = oldToLength - oldFromLength;

                    // if either action added text, and the other deleted.. don't
                    if ((deltaA * deltaB) <= 0) return false;
                }
                else {
                    // if the deltas between the two actions are the same, we should
                    // consider merging the two... likely the delta == -1
                    int deltaA = toLength - fromLength;
                    int deltaB = oldToLength - oldFromLength;

                    // The first merge needs identical deltas, for example two single-character
                    // deletions at the same position.
                    if (deltaB != deltaA) {
                        return false;
                    }
                }
            }
            else
                return false;

            // take over the newer action's resulting text, but keep our position.
            this.to = oldText.to;
        }

        // take over the newer action's selection and group state
        toSelPos = oldText.toSelPos;
        lastInGroup = oldText.lastInGroup;
        merged = true;

        return true;
    }

    /**
     * Replaces the "from" range with "to" and restores toSelPos. Bold, italic, underline and
     * background spans are cleared first, so the inserted text's own spans are the only ones left.
     * Returns false when the editable is too short.
     */
    public boolean redoEdit(Editable editable) {
        int len = editable.length();
        int fromLen = (from == null) ? 0 : from.length();
        int toLen = (to == null) ? 0 : to.length();

        // sanity check the lengths/position.
        if (len < position + fromLen)
            return false;

        // remove any stray spans before making the changes rare.
        removeTransientSpans(editable);

        // do work
        SpanUtils.removeItalicSpans(editable, position, position + fromLen);
        SpanUtils.removeBoldSpans(editable, position, position + fromLen);
        SpanUtils.removeUnderlineSpans(editable, position, position + fromLen);
        SpanUtils.removeBackgroundSpans(editable, position, position + fromLen);
        editable.replace(position, position + fromLen, to);
        Selection.setSelection(editable, toSelPos);

        // remove any stray spans after doing the work. This is a best effort for making
        // sure stray spans don't jump in.
        removeTransientSpans(editable);

        return true;
    }

    /**
     * The reverse of redoEdit: replaces the "to" range with "from". The length check uses toLen,
     * the length of the text being replaced.
     */
    public boolean undoEdit(Editable editable) {
        int len = editable.length();
        int fromLen = (from == null) ? 0 : from.length();
        int toLen = (to == null) ? 0 : to.length();

        // sanity check the lengths/position.
        if (len < position + toLen)
            return false;

        // remove any stray spans before making the changes
        removeTransientSpans(editable);

        // do work
        SpanUtils.removeItalicSpans(editable, position, position + toLen);
        SpanUtils.removeBoldSpans(editable, position, position + toLen);
        SpanUtils.removeUnderlineSpans(editable, position, position + toLen);
        SpanUtils.removeBackgroundSpans(editable, position, position + toLen);
        editable.replace(position, position + toLen, from);
        Selection.setSelection(editable, fromSelPos);

        // remove any stray spans after doing the work. This is a best effort for making
        // sure stray spans don't jump in.
        removeTransientSpans(editable);

        return true;
    }

    public int getFromLength() {
        return (from == null) ? 0 : from.length();
    }

    public int getToLength() {
        return (to == null) ? 0 : to.length();
    }

    /**
     * The default row and column are both -1, so a plain text action never matches a table cell
     * action in the same group.
     */
    public boolean isSameAction(TextReplaceAction other) {
        return viewId == other.viewId &&
            getRow() == other.getRow() &&
            getColumn() == other.getColumn();
    }

    /**
     * True for empty edits and for edits that only insert, delete or replace a single space.
     */
    public boolean isWhitespaceOnly() {
        int fromLength = getFromLength();
        int toLength = getToLength();
        return (fromLength == 0 && toLength == 0) ||
            (fromLength == 0 && toLength == 1 && to.charAt(0) == ' ') ||
            (fromLength == 1 && toLength == 0 && from.charAt(0) == ' ') ||
            (fromLength == 1 && toLength == 1 && to.charAt(0) == ' ' && from.charAt(0) == ' ');
    }

    public String toString() {
        return super.toString() + String.format(" from='%s' to='%s' pos=%d", from, to, position);
    }
}
