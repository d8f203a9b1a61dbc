package com.evernote.ui;

import android.content.Context;
import android.text.TextUtils;

import com.obnevio.oldEverTask.R;

/**
 * The service's rules for a tag name: 1 to 100 characters, no comma, no space at either end.
 */
final class TagNameRules {

    static final int MAX_LENGTH = 100;

    private TagNameRules() {
    }

    /** The error to show for the name, or null when the name may be used. */
    static String check(Context context, String name) {
        if (TextUtils.isEmpty(name) || TextUtils.getTrimmedLength(name) == 0) {
            return context.getString(R.string.tag_name_empty);
        }
        if (name.length() > MAX_LENGTH) {
            return context.getString(R.string.tag_name_too_long, MAX_LENGTH);
        }
        if (name.indexOf(',') >= 0 || !name.equals(name.trim())) {
            return context.getString(R.string.tag_name_invalid);
        }
        return null;
    }
}
