/*
 * Handles the promotion sharing response. It parses the JSON and stores the "result" object as the
 * fragment's ShareInfo. It then either loads the promotion icon through Glide into a
 * ThumbnailLoadCallback, which sends the share once loading ends, or sends the share at once when
 * there is no icon.
 */
package com.evernote.share;

import android.app.Activity;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.evernote.share.model.ShareInfo;
import com.google.gson.Gson;

import httpcallback.HttpCallback2;

import share2.ShareLauncher;

import org.json.JSONException;
import org.json.JSONObject;

import share2.ShareTarget;

class ShareInfoCallback extends HttpCallback2 {
    final PromotionShareDialogFragment fragment;
    final ShareTarget shareTarget;
    final Activity activity;
    ShareInfoCallback(PromotionShareDialogFragment fragment, ShareTarget shareTarget, Activity activity) {
        this.fragment = fragment;
        this.shareTarget = shareTarget;
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        try {
            JSONObject result = new JSONObject(response);
            // getJSONObject throws a JSONException when "result" is missing or not an object,
            // which this catch handles.
            this.fragment.shareInfo = new Gson().fromJson(result.getJSONObject("result").toString(), ShareInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure leaves shareInfo as it was, so a null value ends the flow without
        // sharing.
        if (fragment.shareInfo == null) return;
        String promotionShareIcon = this.fragment.shareInfo.promotionShareIcon;
        if (!TextUtils.isEmpty(promotionShareIcon)) {
            // The dialog's view supplies the Glide context, since the dialog is already dismissed
            // when the response arrives.
            RequestManager loader = Glide.with(this.fragment.dialogView.getContext());
            loader.load(promotionShareIcon).into(new ThumbnailLoadCallback(this));
        } else {
            ShareLauncher.getInstance().sendToApp(this.activity,this.shareTarget,this.fragment.shareInfo);
        }
    }

    @Override
    public void onFailure(int statusCode, String reason) {

    }
}
