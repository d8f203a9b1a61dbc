/*
 * Passes the shared targetUrl to NetworkUtils.copyLink with the current activity. The handler is
 * always available and needs no setup, so only applyInfo and doShare do any work.
 */
package share2;

import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.NetworkUtils;

public class LinkShareHandler extends ShareHandler {

    String link;

    @Override
    protected void applyInfo(ShareInfo shareInfo) {
        link = shareInfo.targetUrl;
    }

    @Override
    protected void prepare() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void doShare() {
        NetworkUtils.copyLink(activity, link);
    }
}
