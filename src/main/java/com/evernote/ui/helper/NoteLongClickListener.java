/*
 * Turns a long press on a tagged child view into a long press on its parent row, so the row's own
 * long-click handling runs. An untagged view returns false and leaves the press unconsumed, while
 * a failure is logged and still reported as handled.
 */
package com.evernote.ui.helper;

import android.view.View;

import com.obnevio.oldEverTask.R;

class NoteLongClickListener implements View.OnLongClickListener {
    NoteLongClickListener(SnippetListAdapter snippetListAdapter) {
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        try {
            if (((Integer) view.getTag(R.integer.note_position)) == null) {
                return false;
            }
            ((View) view.getParent()).performLongClick();
        } catch (Exception e) {
            SnippetListAdapter.log.error("fillNoteContent/onLongClick - exception thrown: ", e);
        }
        return true;
    }
}
