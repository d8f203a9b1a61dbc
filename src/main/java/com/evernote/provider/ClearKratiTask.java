/*
 * Runnable that logs, then removes the krati stores belonging to the owning helper account's user
 * id.
 */
package com.evernote.provider;

class ClearKratiTask implements Runnable {
    final AccountDatabaseHelper owner;

    ClearKratiTask(AccountDatabaseHelper accountDatabaseHelper) {
        owner = accountDatabaseHelper;
    }

    @Override
    public void run() {
        AccountDatabaseHelper.LOG.info("clearing krati", null);
        ProviderCacheUtils.removeKratiStores(owner.account.getUserId());
    }
}
