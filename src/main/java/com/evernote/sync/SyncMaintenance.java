package com.evernote.sync;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.util.Global2;

import logging.Logger2;

/**
 * The sync part of the periodic background work: each logged-in account is synced in the
 * background, so its changes reach the service and the service's reach it while the app is not
 * in use.
 */
public class SyncMaintenance {

    private static final Logger2 LOG = Logger2.forClass(SyncMaintenance.class);

    private SyncMaintenance() {
    }

    public static void run() {
        for (Account account : Global2.accountManager().getAccounts(true)) {
            LOG.debug("run - background sync of " + account, null);
            SyncService.startSync(Evernote.getAppContext(),
                    new SyncService.SyncOptions(account, false, SyncService.SyncType.BACKGROUND, false),
                    "SyncMaintenance");
        }
    }
}
