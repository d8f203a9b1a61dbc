/*
 * On any dialog button click, dismisses the info fragment's dialogs and then removes participants.
 * Which button was pressed is ignored.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class RemoveDialogsListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    RemoveDialogsListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.betterRemoveAllDialogs();
        fragment.removeParticipants();
    }
}
