package com.evernote.messaging;

import android.view.View;

/**
 * The Done button shown after the invalid-thread dialog's Update: sends the failed thread again to
 * the recipients as edited.
 */
class UpdateRecipientsDoneListener implements View.OnClickListener {

    final MessageThreadChatFragment fragment;

    UpdateRecipientsDoneListener(MessageThreadChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.updateFailedThreadRecipients();
    }
}
