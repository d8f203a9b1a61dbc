/*
 * Fragment base holding a typed listener that onDetach clears, so getListener returns null after
 * detaching.
 */
package com.evernote.ui.markup.fragments;

import androidx.fragment.app.Fragment;

public abstract class ListenerFragment<T> extends Fragment {

    private T listener;

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public T getListener() {
        return listener;
    }

    public void setListener(T listener) {
        this.listener = listener;
    }
}
