/*
 * Presents the member held by a presenter callback as recipient settings, reading the name and
 * privilege from its membership on each call.
 */
package com.evernote.sharing.profile;

import app.search.RecipientSettings;
import app.account.SharePrivilege;

class RecipientAdapterItem extends RecipientSettings {
    final SharingPresenterCallback presenter;

    RecipientAdapterItem(final SharingPresenterCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getDisplayName() {
        return presenter.sharedRecipient.membership.getDisplayName();
    }

    @Override
    public long getRecipientIdentityId() {
        // The identity id is fixed at zero and is not read from the member.
        return 0;
    }

    @Override
    public SharePrivilege getPrivilege() {
        // findByValue maps the membership's privilege value to a SharePrivilege constant.
        return SharePrivilege.findByValue(presenter.sharedRecipient.membership.getPrivilege());
    }
}
