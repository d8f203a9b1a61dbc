/*
 * Passes each avatar URL emitted by an account's stream to the view's loadUrlWithSize, with the
 * width fixed when setAccount subscribed.
 */
package com.evernote.ui.avatar;

import io.reactivex.functions.Consumer;

class AvatarLoadConsumer implements Consumer {

    final AvatarImageView view;
    final int size;

    AvatarLoadConsumer(AvatarImageView view, int size) {
        this.view = view;
        this.size = size;
    }

    @Override
    public void accept(Object o) throws Exception {
        String avatarUrl = (String) o;
        view.loadUrlWithSize(avatarUrl, size);
    }
}
