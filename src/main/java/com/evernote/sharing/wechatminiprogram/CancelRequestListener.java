/*
 * Cancel listener for the progress dialog; it asks the shared HttpClient to cancel requests tagged
 * with the WeChatMiniProgramSharer class, and the sharer passed in is not kept.
 */
package com.evernote.sharing.wechatminiprogram;

import android.content.DialogInterface;

import httpclient.HttpClient;

class CancelRequestListener implements DialogInterface.OnCancelListener {
    CancelRequestListener(WeChatMiniProgramSharer sharer) {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancel(WeChatMiniProgramSharer.class);
    }
}
