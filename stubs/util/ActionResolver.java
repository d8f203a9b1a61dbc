// Stand-in for the QQ open SDK's usage report (not served): there is no QQ report server here, so a step is only
// logged.
package util;

import android.util.Log;

public final class ActionResolver {
    private ActionResolver() {
    }

    public static void report(String actionId, String actionName, int step) {
        Log.d("openSDK_LOG.Report", actionId + " " + actionName + " step " + step);
    }
}
