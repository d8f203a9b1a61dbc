/*
 * Extends a text replacement with the table cell it happened in. Overriding getRow and getColumn
 * makes isSameAction, and so canMergeWith, merge only edits in the same cell. The base class
 * reports -1 for both.
 */
package richtext.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

public class TableTextAction extends TextReplaceAction {

    int row;
    int column;

    public TableTextAction(
        RichTextViewGroup viewGroup,
        int viewGroupIndex,
        int row,
        int column,
        CharSequence fromText,
        CharSequence toText,
        int fromSel,
        int toSel,
        int position,
        boolean mergeable) {
        // viewGroup must be non-null and both texts must be Spannable, because the superclass
        // reads the group's id and casts the texts to strip composing spans.
        super(viewGroup, viewGroupIndex, fromText, toText, fromSel, toSel, position, mergeable);
        this.row = row;
        this.column = column;
    }

    /**
     * This bundle holds the fields written by the superclass saveState, including the from/to
     * text and positions, plus row and column.
     */
    public Bundle saveState() {
        Bundle b = super.saveState();
        b.putInt(SI_TABLETEXTACTION_ROW, row);
        b.putInt(SI_TABLETEXTACTION_COLUMN, column);
        return b;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public String toString() {
        return super.toString() + String.format(" row=%d column%d",
            row, column);
    }
}
