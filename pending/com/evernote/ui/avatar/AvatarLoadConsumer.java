package com.evernote.ui.avatar;

import wi.f_2;

class AvatarLoadConsumer implements f_2 {

    final AvatarImageView view;
    final int size;

    AvatarLoadConsumer(AvatarImageView view, int size) {
        this.view = view;
        this.size = size;
    }

    /**
     * Each emitted avatar URL is loaded at the width captured when the account was set.
     */
    @Override
    public void accept(Object o) throws Exception {
        String avatarUrl = (String) o;
        view.loadUrlWithSize(avatarUrl, size);
    }
}
