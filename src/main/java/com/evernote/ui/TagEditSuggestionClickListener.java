/*
 * Suggestion click handler in the tag edit dialog. It adds the clicked suggestion as a tag when
 * there is room, otherwise shows the too-many-tags toast, and clears the typed text in both cases.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class TagEditSuggestionClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagEditSuggestionClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A null adapter view or a null item does nothing, not even clearing the typed text.
        if (adapterView != null) {
            Object itemAtPosition = adapterView.getItemAtPosition(position);
            String tagName = itemAtPosition == null ? null : itemAtPosition.toString();
            if (tagName != null) {
                if (this.fragment.hasRoomForTag()) {
                    this.fragment.addTag(tagName);
                    // Unlike the list handler, this refreshes the tag field only when a tag was
                    // added.
                    this.fragment.refreshTagField();
                } else {
                    ToastUtils.showShortResource(R.string.too_many_tags_on_note);
                }
                this.fragment.tagField.setText("");
            }
        }
    }
}
