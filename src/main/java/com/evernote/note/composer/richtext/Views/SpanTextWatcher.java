/*
 * Watches one table cell's text to mark the table and the cell dirty and, while the undo manager
 * is recording, to turn each edit into a TableTextAction. beforeTextChanged saves the text about
 * to be replaced and the cursor, then onTextChanged pairs them with the new text and cursor and
 * records the action. textBefore carries state from the first call to the second, so the two must
 * run in that order for each change.
 */
package com.evernote.note.composer.richtext.Views;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

import richtext.undo.TableTextAction;
import richtext.undo.UndoManager;

class SpanTextWatcher implements TextWatcher {
    final TableViewGroup.CellTag columnInfo;
    final TableViewGroup.TableCellEditText holder;
    private int selectionAfter;
    private int selectionBefore;
    private Spannable textBefore;
    private Spannable textChanged;
    final TableViewGroup viewGroup;

    SpanTextWatcher(TableViewGroup viewGroup, TableViewGroup.CellTag cellTag, TableViewGroup.TableCellEditText tableCellEditText) {
        this.viewGroup = viewGroup;
        this.columnInfo = cellTag;
        this.holder = tableCellEditText;
        this.textBefore = null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Each edit also reaches the table-wide watcher and sets the dirty flag on the cell
            // found through the view's tag, which must be a CellTag.
            this.viewGroup.dirty = true;
            if (this.viewGroup.textWatcher != null) {
                this.viewGroup.textWatcher.afterTextChanged(s);
            }
            ((TableViewGroup.CellTag) this.holder.getTag()).cell.dirty = true;
        } catch (Throwable t) {
            TableViewGroup.LOG.error("", t);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Cleared first, so a change made while recording is off leaves no stale text for
        // onTextChanged to pair with.
        this.textBefore = null;
        UndoManager manager = this.viewGroup.controller.getComposerState();
        if (manager != null && manager.isRecording()) {
            // Saves the count characters from start; for example, replacing 2 characters at offset
            // 5 saves the range 5 to 7.
            this.textBefore = (Spannable) s.subSequence(start, count + start);
            this.selectionBefore = Selection.getSelectionEnd(s);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.textChanged = null;
        UndoManager manager = this.viewGroup.controller.getComposerState();
        if (this.textBefore != null && manager != null && manager.isRecording()) {
            this.textChanged = (Spannable) s.subSequence(start, count + start);
            this.selectionAfter = Selection.getSelectionEnd(s);
            // The table's position among the composer's views, so an undo can find this table
            // again together with the cell's row and column.
            int compCellIndex = this.viewGroup.parentGroup.indexOfChild(this.viewGroup.getRootView());
            // An edit whose new text ends in a newline may not merge with neighbouring actions.
            // For example, typing "a" gives true and pressing Enter gives false. An empty
            // insertion, such as a pure deletion, may merge.
            boolean mayMerge = !(this.textChanged.length() > 0 && this.textChanged.charAt(this.textChanged.length() + (-1)) == '\n');
            TableViewGroup.CellTag cellTag = this.columnInfo;
            TableTextAction tableTextAction = new TableTextAction(this.viewGroup, compCellIndex, cellTag.row, cellTag.column, this.textBefore, this.textChanged, this.selectionBefore, this.selectionAfter, start, mayMerge);
            manager.addAction(tableTextAction);
        }
    }
}
