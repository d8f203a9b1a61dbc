/*
 * Records whether each tracked tutorial has been shown, as a boolean stored under the constant's
 * own key in one private preferences file. That file is opened on first use and then shared by all
 * constants.
 */
package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.util.AppServices;

import java.util.HashSet;
import java.util.Set;

public enum TutorialShownTracker {
    ACCOUNT_SWITCH_SHOWN("AccountSwitch");

    private String mPref;

    static {
        // In internal builds, class loading fails if two constants share a key, since they would
        // read and write the same flag.
        if (AppServices.features().isInternalBuild()) {
            Set<String> uniquenessCheck = new HashSet<>();
            for (TutorialShownTracker t : TutorialShownTracker.values()) {
                if (!uniquenessCheck.add(t.mPref)) {
                    throw new IllegalArgumentException("Pref for tracker: " + t + " is not unique!");
                }
            }
        }
    }

    TutorialShownTracker(String pref) {
        mPref = pref;
    }

    private static SharedPreferences prefs = null;

    /**
     * Synchronized so that concurrent first calls still create only one preferences instance.
     */
    protected static synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = Evernote.getAppContext().getSharedPreferences("tutorials.pref", Context.MODE_PRIVATE);
        }
        return prefs;
    }
    /**
     * All keys go through one editor and one apply, so every tracker then reports shown.
     */
    public static void disableAllTutorialsForAutomation() {
        final SharedPreferences.Editor editor = getPrefs().edit();
        for (TutorialShownTracker t : TutorialShownTracker.values()) {
            editor.putBoolean(t.mPref, true);
        }
        editor.apply();
    }
    public void clearShown() {
        getPrefs().edit().putBoolean(mPref, false).apply();
    }

    public void markShown() {
        getPrefs().edit().putBoolean(mPref, true).apply();
    }

    public boolean wasShown() {
        // A key never written reads as false, meaning not yet shown.
        return getPrefs().getBoolean(mPref, false);
    }
}
