/*
 * On click, checks whether the user's identity is verified and branches on the callback. A
 * verified user is sent to the message composer for the guid of the current note filter. An
 * unverified user is shown a bind-mobile dialog, either for note sharing or for notebook sharing.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnevio.login.LoginHelper;

class LoginPromptClickListener implements View.OnClickListener {

    final NoteListFragment fragment;

    LoginPromptClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LoginHelper.checkIdentityVerified(this.fragment.getHostActivity(), new LoginHelper.VerificationCallback() {
            @Override
            public void onVerified() {
                NoteListFragment fragment = LoginPromptClickListener.this.fragment;
                Intent intent = NoteListFragment.createMessageComposerIntent(fragment, fragment.getNoteFilter().getGuid(), false);
                LoginPromptClickListener.this.fragment.startActivity(intent);
            }

            @Override
            public void onUnverified() {
                // An empty or null notebook guid picks the note-share dialog, and any non-empty
                // guid picks the notebook-share dialog.
                if (TextUtils.isEmpty(LoginPromptClickListener.this.fragment.getNotebookGuid2())) {
                    LoginHelper.showNoteShareBindMobileDialog(LoginPromptClickListener.this.fragment.mActivity);
                } else {
                    LoginHelper.showNotebookShareBindMobileDialog(LoginPromptClickListener.this.fragment.mActivity);
                }
            }
        });
    }
}
