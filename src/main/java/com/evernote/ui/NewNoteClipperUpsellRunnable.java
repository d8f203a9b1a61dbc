/*
 * When run, opens the clipper upsell dialog activity, started from the fragment with the
 * fragment's activity as the intent's context.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.messages.ClipperUpsellDialogActivity;

class NewNoteClipperUpsellRunnable implements Runnable {

    final NewNoteFragment fragment;

    NewNoteClipperUpsellRunnable(NewNoteFragment f) {
        fragment = f;
    }

    public void run() {
        fragment.startActivity(new Intent(fragment.mActivity, ClipperUpsellDialogActivity.class));
    }
}
