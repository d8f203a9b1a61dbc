/*
 * RxJava mapper that fills in a smart tag info's name from the account's note provider, using the
 * tag's guid and linked flag, and returns the same object. Info with a null guid passes through
 * unchanged.
 */
package com.evernote.ui;

import com.evernote.client.Account;

class SmartTagInfoEnricher implements io.reactivex.functions.Function {

    final Account account;

    SmartTagInfoEnricher(Account account) {
        this.account = account;
    }

    @Override
    public Object apply(Object o) throws Exception {
        SmartNotebookSettingsActivity.SmartTagInfo info = (SmartNotebookSettingsActivity.SmartTagInfo) o;
        if (info.tagGuid != null) {
            info.tagName = this.account.getNoteProvider().getTagName(info.tagGuid, info.tagLinked);
        }
        return info;
    }
}
