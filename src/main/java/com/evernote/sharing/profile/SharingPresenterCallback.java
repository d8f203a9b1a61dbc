package com.evernote.sharing.profile;

import com.evernote.messaging.ChatParticipant;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.NoteCursorList;

/**
 * Adapts one shared member into the item shape the sharing presenter expects.
 */
class SharingPresenterCallback implements NewSharingPresenter.ShareItem {
    final ProfileSharingListFragment.SharedMemberItem sharedRecipient;

    /**
     * The fragment argument is accepted but not kept; only the member is stored.
     */
    SharingPresenterCallback(final ProfileSharingListFragment fragment, final ProfileSharingListFragment.SharedMemberItem sharedRecipient) {
        this.sharedRecipient = sharedRecipient;
    }

    @Override
    public Object getValue() {
        // Builds the participant from an adapter view of this member, then sets its user id to
        // the member's recipient user id.
        final ChatParticipant sharedRecipient = NoteCursorList.ShareRecipient.fromRecipient(new RecipientAdapterItem(this));
        sharedRecipient.userId = this.sharedRecipient.getRecipientId();
        return sharedRecipient;
    }

    @Override
    public int getType() {
        // Always reports type 0 for every member.
        return 0;
    }
}
