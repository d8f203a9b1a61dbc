/*
 * Shares to QQ, or to Qzone when built with qzoneFlag, through the Tencent open SDK, and reports
 * the outcome as toasts. prepare creates the Tencent instance, and isAvailable requires both that
 * instance and an installed QQ package. applyInfo builds the parameter Bundle, and doShare passes
 * it to shareToQQ with this object as listener. The SDK's answer comes back through
 * onActivityResult, which hands the data to Tencent.handleResultData so that onComplete, onError
 * or onCancel fires.
 */
package share2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import eventbus.BadgeNotifier;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.util.FileUtils;
import com.evernote.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obnevio.oldEverTask.R;
import com.obnevio.share.bean.ShareBusBean;

import java.io.File;

public class QQShareHandler extends ShareHandler implements IUiListener {



    /**
     * Rebuilt on each applyInfo call; doShare sends whatever it holds.
     */
    private Bundle params;

    private Tencent tencent;

    private boolean qzoneFlag;

    public QQShareHandler(boolean qzoneFlag) {
        this.qzoneFlag = qzoneFlag;
    }


    @Override
    protected void applyInfo(ShareInfo shareInfo) {
        params = new Bundle();
        // Image shares send only a local PNG with req_type 5. If saving fails, the Bundle has no
        // req_type or image, only cflag when that flag is set.
        if (shareInfo.isMsgTypeImg()) {
            File tempImageFile = FileUtils.saveBitmapAsPng(true, Evernote.getAppContext(), "share_card", shareInfo.getBmp());
            if (tempImageFile != null) {
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", tempImageFile.getAbsolutePath());
            }
        }
        else {
            // Link shares use req_type 1. The image is the remote wxMiniAppIcon URL when that is
            // set, otherwise a local thumbnail file.
            params.putInt("req_type", 1);
            params.putString("title", shareInfo.title);
            params.putString("summary", shareInfo.summary);
            params.putString("targetUrl", shareInfo.targetUrl);
            if (!TextUtils.isEmpty(shareInfo.wxMiniAppIcon)) {
             params.putString("imageUrl", shareInfo.wxMiniAppIcon);
          }
            else {
                File file;
                // Both branches pass non-null data whenever createThumbnail succeeds, so
                // saveThumbnailFile rewrites share_thumbnail.png on each share.
                if (shareInfo.thumbData == null) {
                    // no thumbnail given: use the default one
                    file = saveThumbnailFile(createThumbnail());
                } else {
                    file = saveThumbnailFile(shareInfo.thumbData);
                }
                // A failed save leaves the share with no image key at all.
                if (file != null) {
                    params.putString("imageLocalUrl", file.getAbsolutePath());
                }
            }
        }
        // 分享QQ空间
        if (qzoneFlag) {
            // This Bundle entry is the only difference between a Qzone share and a QQ share in
            // this class.
            params.putInt("cflag", 1);
        }
    }

    @Override
    public void prepare() {
        // Needs activity, which share sets before calling prepare. Until this runs, tencent is
        // null and isAvailable returns false.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity, "com.obnevio");
    }

    @Override
    public boolean isAvailable() {
        if (tencent != null) {
            Context context = activity;
            boolean installed;
            try {
                // getPackageInfo throws NameNotFoundException when the QQ package is absent, so
                // reaching the next line means it is installed.
                context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                android.util.Log.i("openSDK_LOG.SystemUtils", "isQQInstalled true");
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                android.util.Log.e("openSDK_LOG.SystemUtils", "PackageManager.NameNotFoundException", e);
                installed = false;
            } catch (Exception e) {
                android.util.Log.e("openSDK_LOG.SystemUtils", "Exception", e);
                installed = false;
            }
            android.util.Log.i("openSDK_LOG.Tencent", "isQQInstalled() installed=" + installed);
            if (installed) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(Intent data){
        android.util.Log.i("openSDK_LOG.Tencent", "handleResultData() data = null ? " + (data == null) + ", listener = null ? " + false);

        Tencent.handleResultData(data, this);
    }

    /**
     * Logs the numeric code at warn level with no throwable.
     */
    public void logErrorCode(int error) {
        logger.warn(error, null);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtils.showShortResource(R.string.share_failed);
    }

    /**
     * Posts a ShareBusBean marked successful on the BadgeNotifier bus before the toast. Then, only
     * inside ProfileSharingActivity, it records the result as ShareTarget.QQ, for Qzone shares as
     * well.
     */
    @Override
    public void onComplete(Object o) {
        ShareBusBean shareBusBean = new ShareBusBean();
        shareBusBean.isShareSuccess = true;
        BadgeNotifier.getInstance().post(shareBusBean);
        ToastUtils.showShortResource(R.string.share_success);
        Activity activity = this.activity;
        if (activity instanceof ProfileSharingActivity)
            ((ProfileSharingActivity)activity).trackShareResult(ShareTarget.QQ);
    }

    @Override
    public void onCancel() {
        ToastUtils.showShortResource(R.string.share_cancel);
    }

    protected void doShare() {
        // share() never gets here with a null tencent, since isAvailable fails first. The check
        // covers direct calls.
        if(tencent != null){
            tencent.shareToQQ(activity, params, this);
        }
    }


}
