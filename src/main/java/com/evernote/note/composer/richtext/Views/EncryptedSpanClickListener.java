/*
 * Makes an encrypted-text span inside a table cell clickable. A tap makes that cell the table's
 * focused text and passes the span, with its current start and end offsets, to the composer
 * listener. Taps do nothing while no composer listener is set, and any error is logged instead of
 * thrown.
 */
package com.evernote.note.composer.richtext.Views;

import android.text.Editable;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;

class EncryptedSpanClickListener extends ClickableSpan {
    final TableViewGroup viewGroup;
    final TableViewGroup.TableCellEditText holder;
    final EvernoteEncryptedTextSpan span;

    EncryptedSpanClickListener(TableViewGroup viewGroup, TableViewGroup.TableCellEditText tableCellEditText, EvernoteEncryptedTextSpan evernoteEncryptedTextSpan) {
        this.viewGroup = viewGroup;
        this.holder = tableCellEditText;
        this.span = evernoteEncryptedTextSpan;
    }

    @Override
    public void onClick(View widget) {
        try {
            if (this.viewGroup.composerListener != null) {
                // The cell becomes focused before the offsets are read, and the offsets are read
                // at tap time because edits can move the span.
                Editable buffer = (this.viewGroup.focusedText = this.holder).getText();
                int start = buffer.getSpanStart(this.span);
                int end = buffer.getSpanEnd(this.span);
                this.viewGroup.composerListener.onEncryptedSpanTap(this.viewGroup, this.span, start, end);
            }
        } catch (Throwable t) {
            TableViewGroup.LOG.error("onClick", t);
        }
    }
}
