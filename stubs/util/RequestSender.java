// Stand-in for the QQ open SDK's request sender (not served): QQ's service is not reachable from here, so no
// request goes out and the listener, if any, hears no response (null).
package util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import ui.UiListener;

public final class RequestSender {
    private RequestSender() {
    }

    public static void sendRequest(String appId, Activity activity, String url, Bundle params, String method,
            UiListener listener) {
        Log.w("openSDK_LOG.RequestSender", "QQ is not reachable, not sent: " + method + " " + url);
        if (listener != null) {
            listener.onResult(null);
        }
    }
}
