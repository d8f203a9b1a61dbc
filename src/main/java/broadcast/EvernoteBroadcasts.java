package broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the app's own broadcasts, such as the sharing screens' share-changed notice that open
 * profile screens receive.
 */
public final class EvernoteBroadcasts {

    private EvernoteBroadcasts() {
    }

    public static void sendEvernoteBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
