package com.evernote.sharing;

/**
 * Removes a note's public link through the presenter's share utilities. On success it clears the
 * cached link and records a tracking event.
 */
class UnsharePublicLinkAction implements io.reactivex.functions.Action {

    final NoteSharePresenter presenter;

    UnsharePublicLinkAction(NoteSharePresenter present) {
        presenter = present;
    }

    @Override
    public void run() throws Exception {
        final boolean unshareSuccess =

                presenter.shareUtils.stopSharingNote2(presenter.mAttachGuid, presenter.mAttachLNBGuid);


        // A false result is logged and raised as an error. The presenter's publicLink keeps its
        // old value, so the link still reads as shared.
        if (unshareSuccess) {
            presenter.logger.debug("togglePublicLink: unshared note"
                    + " link", null);
            presenter.publicLink = null;
            presenter.tracker.trackEvent("sharing", "share_note", "unshare_public_url");

        } else {
            presenter.logger.warn("togglePublicLink: unshared note"
                    + " link returned false", null);
            throw new Exception("togglePublicLink: unshared note link returned false");
        }
    }
}
