package com.evernote.ui;

import com.evernote.client.Account;

/** Fills in the notebook name of a sticker assignment; one without a notebook guid passes unchanged. */
class SmartTagResolver implements io.reactivex.functions.Function<SmartNotebookSettingsActivity.SmartTagInfo, SmartNotebookSettingsActivity.SmartTagInfo> {

    final Account account;

    SmartTagResolver(Account account) {
        this.account = account;
    }

    @Override
    public SmartNotebookSettingsActivity.SmartTagInfo apply(SmartNotebookSettingsActivity.SmartTagInfo info) throws Exception {
        if (info.notebookGuid != null) {
            info.notebookName = account.notebooks().getNotebookShareName(info.notebookGuid, info.notebookLinked);
        }
        return info;
    }
}
