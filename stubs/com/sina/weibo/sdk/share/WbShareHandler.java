// Stand-in for the Weibo SDK (not served): sends a message to the Weibo app with ACTION_SEND and reads its answer.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    /** The extra in the Weibo app's answer: 0 shared, 1 cancelled, anything else failed. */
    public static final String EXTRA_RESULT_CODE = "_weibo_resp_errcode";
    public static final int REQUEST_CODE = 765;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    /** Starts the Weibo app with the message; does nothing when the app isn't there or registerApp wasn't called. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered || !WbSdk.isWbInstall(activity)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WbSdk.WEIBO_PACKAGE);
        if (message.mediaObject != null) {
            intent.setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, message.mediaObject.title)
                    .putExtra(Intent.EXTRA_TEXT, message.mediaObject.description + ' ' + message.mediaObject.actionUrl);
        } else if (message.imageObject != null) {
            intent.setType("image/png").putExtra("image_data", message.imageObject.imageData);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // The Weibo app went away since the check above.
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null) {
            callback.onWbShareCancel();
            return;
        }
        switch (data.getIntExtra(EXTRA_RESULT_CODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
        }
    }
}
