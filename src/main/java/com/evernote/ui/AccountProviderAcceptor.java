package com.evernote.ui;

import com.evernote.client.Account;

import io.reactivex.functions.Consumer;

/**
 * Forwards the active account's changes to the plugin, which refreshes its UI for each.
 *
 */
class AccountProviderAcceptor implements Consumer<Account> {

    final AppAccountProviderPlugin plugin;

    AccountProviderAcceptor(AppAccountProviderPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void accept(Account account)
            throws Exception {
        plugin.handleActiveAccountChanged(account, true);
    }
}
