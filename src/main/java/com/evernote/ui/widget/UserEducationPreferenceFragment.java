package com.evernote.ui.widget;

import android.os.Bundle;

import com.evernote.ui.EvernotePreferenceFragment;
import com.obnevio.oldEverTask.R;

/**
 * The settings page for tips: its switch sets USER_EDUCATION_TIPS_OFF, which the tutorial and
 * educational cards read before they show.
 */
public class UserEducationPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_education_preferences);
    }
}
