/*
 * A ListPreference subclass with no behaviour of its own: each of the four constructors passes its
 * arguments unchanged to the matching ListPreference constructor, so it can be built from XML,
 * with or without a style, or in code.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** The app's list preference: a choice among entries, stored under its key. */
public class EvernoteListPreference extends ListPreference {
    public EvernoteListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EvernoteListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EvernoteListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteListPreference(Context context) {
        super(context);
    }
}
