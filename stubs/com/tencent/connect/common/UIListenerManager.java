// Stand-in for the QQ open SDK (not served): keeps the listener of each pending QQ request by its action, so that the
// activity that started it can hand the QQ app's answer on in onActivityResult.
package com.tencent.connect.common;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public final class UIListenerManager {
    public static final String ACTION_SHARE = "action_share";
    public static final String ACTION_LOGIN = "action_login";
    public static final int REQUEST_LOGIN = 11101;

    private static final UIListenerManager INSTANCE = new UIListenerManager();

    private final Map<String, IUiListener> listeners = new HashMap<>();

    public static UIListenerManager getInstance() {
        return INSTANCE;
    }

    /** The action of a request code that the SDK starts activities with, or null for any other code. */
    public static String getActionFromRequestCode(int requestCode) {
        if (requestCode == Tencent.REQUEST_QQ_SHARE) {
            return ACTION_SHARE;
        } else if (requestCode == REQUEST_LOGIN) {
            return ACTION_LOGIN;
        }
        return null;
    }

    public synchronized void setListener(String action, IUiListener listener) {
        listeners.put(action, listener);
    }

    /** Hands out the listener waiting on the action once: the request is answered. */
    public synchronized IUiListener getListener(String action) {
        return listeners.remove(action);
    }
}
