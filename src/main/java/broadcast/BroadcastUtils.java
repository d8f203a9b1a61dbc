package broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the app's broadcasts. An app broadcast is addressed to this package only, so no other app
 * receives the note, account and sync events it carries.
 */
public final class BroadcastUtils {

    private BroadcastUtils() {
    }

    public static void sendEvernoteBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /** Delivered to the app's receivers one at a time, in priority order. */
    public static void sendOrderedEvernoteBroadcast(Context context, Intent intent) {
        context.sendOrderedBroadcast(intent.setPackage(context.getPackageName()), null);
    }

    // The same two sends under the other names their callers use.

    public static void send(Context context, Intent intent) {
        sendEvernoteBroadcast(context, intent);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        sendEvernoteBroadcast(context, intent);
    }

    public static void sendAppBroadcast(Context context, Intent intent) {
        sendEvernoteBroadcast(context, intent);
    }

    public static void sendOrderedBroadcast(Context context, Intent intent) {
        sendOrderedEvernoteBroadcast(context, intent);
    }
}
