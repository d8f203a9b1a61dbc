package com.evernote.sharing;

import com.evernote.sharing.NewSharingPresenter.ShareItem;

import io.reactivex.functions.Function;

/**
 * Hands each visible item of a sharing presenter on to the sharing list as the row it shows.
 */
class ShareItemMapper implements Function<ShareItem, ShareItem> {

    final NewSharingPresenter presenter;

    ShareItemMapper(NewSharingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ShareItem apply(ShareItem item) {
        return item;
    }
}
