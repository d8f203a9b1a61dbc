/*
 * List click handler in the tag edit dialog that toggles the clicked tag. A selected tag is
 * removed; an unselected one is added if there is room, else a too-many-tags toast shows. The tag
 * field is refreshed in every case.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class TagEditDialogItemClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagEditDialogItemClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tag name comes from the row's ViewHolder label text, not from the adapter position.
        String tagName = ((TagEditListAdapter.ViewHolder) view.getTag()).label.getText().toString();
        if (this.fragment.typeToken.isSelected(tagName)) {
            this.fragment.removeTag(tagName);
        } else if (this.fragment.hasRoomForTag()) {
            this.fragment.addTag(tagName);
        } else {
            ToastUtils.showShortResource(R.string.too_many_tags_on_note);
        }
        this.fragment.refreshTagField();
    }
}
