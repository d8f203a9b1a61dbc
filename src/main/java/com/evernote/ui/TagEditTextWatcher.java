package com.evernote.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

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
            // The comma itself and everything after it are left out of the tag; a valid tag becomes
            // a bubble and leaves the field, an invalid one stays there without its comma.
            String tag = s.subSequence(0, commaIndex).toString().trim();
            if (!TextUtils.isEmpty(tag) && this.dialogFragment.validateTag(tag)) {
                this.dialogFragment.addTag(tag);
                this.dialogFragment.refreshTagField();
                s.delete(0, commaIndex + 1);
            } else {
                s.delete(commaIndex, commaIndex + 1);
            }
        }
    }
}
