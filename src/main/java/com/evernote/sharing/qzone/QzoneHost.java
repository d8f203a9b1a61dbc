package com.evernote.sharing.qzone;

import com.evernote.client.Account;

/**
 * The screen that shares a note to Qzone through {@link QzonePresenter}: it gives the account and
 * shows the presenter's share dialog (id 3440) once QQ sign-in is done.
 */
public interface QzoneHost {
    Account getAccount();

    void betterShowDialog(int dialogId);
}
