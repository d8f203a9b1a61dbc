package com.evernote.sharing;

/**
 * Keeps every share item except business publish items that are set to be hidden.
 */
class ShareableRecipientFilter implements io.reactivex.functions.Predicate {

    ShareableRecipientFilter(NewSharingPresenter presenter) {}

    @Override
    public boolean test(Object itemObj) throws Exception
    {
        // only business publish items can be filtered out
        NewSharingPresenter.ShareItem item = (NewSharingPresenter.ShareItem)itemObj;
        if (item instanceof BusinessPublishItem) {
            BusinessPublishItem publishItem = (BusinessPublishItem) item;
            // Shown when it is published already or can be published.
            return publishItem.isPublished() || publishItem.getCanPublishToBusiness();
        }
        else {
            return true;
        }
    }
}
