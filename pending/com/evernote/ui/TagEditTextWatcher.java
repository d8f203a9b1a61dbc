package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class TagEditTextWatcher implements TextWatcher {
    final TagEditDialogFragment dialogFragment;

    TagEditTextWatcher(TagEditDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Text up to the first comma becomes a new tag view; text without a comma is left untouched.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int commaIndex = -1;
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == ',') {
                commaIndex = i;
                break;
            }
            i++;
        }
        if (commaIndex >= 0) {
            TextView tag = this.dialogFragment.tagsLayout.createTagView();
            // The comma itself and everything after it are left out of the tag, so ",x" gives an
            // empty tag.
            tag.setText(s.subSequence(0, commaIndex));
            this.dialogFragment.addTagView(tag);
        }
    }
}
