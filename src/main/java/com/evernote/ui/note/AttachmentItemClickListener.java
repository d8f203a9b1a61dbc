/*
 * Handles a tap on an attachment row by toggling the row's check box and the adapter's selection
 * at the same position, keeping the visible check and the stored selection in step.
 */
package com.evernote.ui.note;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evernote.ui.helper.AttachmentAdapter;
import com.obnevio.oldEverTask.R;

class AttachmentItemClickListener implements AdapterView.OnItemClickListener {
    
    final AttachmentAdapter helper;
    
    /**
     * The fragment argument is not stored; only the adapter is used.
     */
    AttachmentItemClickListener(SingleNoteFragment fragment, AttachmentAdapter adapter) {
        helper = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long rowE) {
        ((CheckBox) view.findViewById(R.id.check)).toggle();
        helper.toggleSelection(position);
    }
}
