/*
 * Lazily created singleton over the private "notebook_display.pref" preferences, answering whether
 * a notebook id is hidden.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import logging.Logger2;

public class NotebookPreferences {

    protected static final Logger2 LOG = new Logger2(NotebookPreferences.class.getSimpleName(), null);
    private static NotebookPreferences INSTANCE = null;

    public static synchronized NotebookPreferences getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NotebookPreferences(Evernote.getAppContext());
        }
        return INSTANCE;
    }

    private SharedPreferences mPreferences;

    private NotebookPreferences(Context context) {
        LOG.info("creating new NotebookPreferences()", null);
        mPreferences = context.getSharedPreferences("notebook_display.pref", Context.MODE_PRIVATE);
    }

    public boolean isNotebookHidden(int id) {
        // The key is "H_R_" plus the id, so id 7 reads "H_R_7"; an id with no stored entry counts
        // as hidden because the default is true.
        return mPreferences.getBoolean("H_R_" + id, true);
    }
}
