/*
 * Forwards each click on the view it is attached to to the fragment's activity by calling its
 * onActionBarHomeIconClicked handler.
 */
package com.evernote.ui;

import android.view.View;

class EvernoteFragmentHomeClickListener implements View.OnClickListener{
    final EvernoteFragment fragment;

    EvernoteFragmentHomeClickListener(EvernoteFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.mActivity.onActionBarHomeIconClicked();
    }

}
