package policy;

import com.evernote.Evernote;
import com.evernote.ui.helper.NetworkUtils;

/**
 * Says whether a request to the service may go out now: only while the device is online.
 */
public final class RequestPolicy {

    public static final RequestPolicy INSTANCE = new RequestPolicy();

    private RequestPolicy() {
    }

    public boolean canSendRequest() {
        return !NetworkUtils.isOffline(Evernote.getAppContext());
    }
}
