// Stand-in for the QQ open SDK (not served): a share is handed to the QQ app with ACTION_SEND; without the QQ app
// the listener hears an error. It signs nobody in: login always refuses.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.common.UiListenerManager;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    /** The extra in the QQ app's answer: "complete", "cancel" or an error message. */
    public static final String EXTRA_RESULT = "key_response";
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context);
    }

    public String getAppId() {
        return appId;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * QQ sign-in is not rebuilt here: the sign-in SDK finds no QQ app to sign in with, so the listener always
     * hears an error and no one is signed in.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        return ERROR_QQ_NOT_INSTALLED;
    }

    /** Hands the share (title, summary, targetUrl, imageUrl in {@code params}) to the QQ app. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                .putExtra(Intent.EXTRA_TEXT, params.getString("summary") + ' ' + params.getString("targetUrl"))
                .putExtra("appId", appId);
        try {
            UiListenerManager.getInstance().setListener(UiListenerManager.ACTION_SHARE, listener);
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            UiListenerManager.getInstance().getListener(UiListenerManager.ACTION_SHARE);
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", e.getMessage()));
        }
    }

    /** Reads the QQ app's answer to a share and tells the listener. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
            return false;
        }
        String result = data.getStringExtra(EXTRA_RESULT);
        if ("complete".equals(result)) {
            listener.onComplete(result);
        } else if (result == null || "cancel".equals(result)) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(-1, result, null));
        }
        return true;
    }
}
