// Stand-in for the QQ open SDK's log (not served): its lines go to Android's log.
package log;

import android.util.Log;

public final class SdkLog {
    private SdkLog() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
