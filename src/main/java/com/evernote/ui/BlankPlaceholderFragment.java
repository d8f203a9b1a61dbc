/*
 * Supplies a fragment with no content: onCreateView returns null so no view is shown, getDialogId
 * returns 0, and getFragmentName gives a fixed label.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import logging.Logger2;

public class BlankPlaceholderFragment extends EvernoteFragment {

    // The logger is created for this class but not kept.
    static {
        new Logger2("BlankPlaceholderFragment", null);
    }

    @Override
    protected String getFragmentName() {
        return "BlankPlaceholderFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }
}
