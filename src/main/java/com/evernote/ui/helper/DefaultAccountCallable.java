/*
 * Finds the account that owns notebooks for a username, searching the default account's notebook
 * data. It blocks until the first result arrives and returns that account's sort key.
 */
package com.evernote.ui.helper;

import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.util.Global2;

class DefaultAccountCallable implements Callable {
    final String username;

    DefaultAccountCallable(URIBrokerActivity activity, String username) {
        this.username = username;
    }

    @Override
    public Object call() throws Exception {
        Object obj = Global2.defaultAccount().notebooks().getNotebookAccount(username).firstElement().blockingGet();
        // blockingGet yields null when nothing was emitted, and that is reported as
        // NoSuchElementException rather than returned as a null key.
        if (obj == null) {
            throw new NoSuchElementException();
        } else {
            return AccountUtils.getAccountSortKey((Account) obj);
        }
    }
}
