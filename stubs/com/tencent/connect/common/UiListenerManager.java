// Stand-in for the QQ open SDK's listener registry (not served): the listener of a running QQ request, kept by its
// action until the activity result that answers it arrives.
package com.tencent.connect.common;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public final class UiListenerManager {
    public static final String ACTION_SHARE = "action_share";

    private static final UiListenerManager INSTANCE = new UiListenerManager();

    private final Map<String, IUiListener> listeners = new HashMap<>();

    private UiListenerManager() {
    }

    public static UiListenerManager getInstance() {
        return INSTANCE;
    }

    /** The action that a request code was started for, or null for a code that is not QQ's. */
    public static String getActionFromRequestCode(int requestCode) {
        return requestCode == Tencent.REQUEST_QQ_SHARE ? ACTION_SHARE : null;
    }

    public synchronized void setListener(String action, IUiListener listener) {
        listeners.put(action, listener);
    }

    /** The listener waiting on the action; it is handed out once. */
    public synchronized IUiListener getListener(String action) {
        return listeners.remove(action);
    }
}
