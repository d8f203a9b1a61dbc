/*
 * Base dialog fragment that applies a title-less light theme in onCreate and holds a typed
 * listener, set through setListener, for subclasses to call back.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obnevio.oldEverTask.R;

public class ListenerDialogFragment<T> extends DialogFragment {

    protected T listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        setStyle(style, R.style.DialogAppThemeLight);
    }

    public void setListener(T listener) {
        this.listener = listener;
    }

}
