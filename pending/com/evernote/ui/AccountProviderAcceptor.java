package com.evernote.ui;

import com.evernote.client.AccountChangeEvent;

import io.reactivex.functions.Consumer;

/**
 * Forwards account change events to the plugin.
 *
 */
class AccountProviderAcceptor implements Consumer<AccountChangeEvent> {

    final AppAccountProviderPlugin plugin;

    AccountProviderAcceptor(AppAccountProviderPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void accept(AccountChangeEvent event)
            throws Exception {
        // Passes on only the account and reason from the event.
        plugin.handleActiveAccountChanged(event.getAccount(), event.getReason());
    }
}
