package com.evernote.ui;

import com.evernote.client.Account;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;

/**
 * The legacy sticker source of SmartTagCache. The old sticker store is lost, so it emits the rows of the
 * smart-tags table the app creates.
 */
class SmartTagSubscriber implements io.reactivex.ObservableOnSubscribe<SmartNotebookSettingsActivity.SmartTagInfo> {

    final Account account;

    SmartTagSubscriber(Account account) {
        this.account = account;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<SmartNotebookSettingsActivity.SmartTagInfo> emitter) throws Exception {
        for (SmartNotebookSettingsActivity.SmartTagInfo info : DataQueries.queryUri(ProviderUris.SmartTagUris.smartTagsUri)
                .observe(account, SmartNotebookSettingsActivity.SmartTagCache.converter).blockingIterable()) {
            emitter.onNext(info);
        }
        emitter.onComplete();
    }
}
