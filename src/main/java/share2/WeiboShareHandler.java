package share2;

import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.util.ToastUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.obnevio.oldEverTask.R;

import java.util.UUID;

/**
 * Builds a Weibo message from a ShareInfo, either an image or a webpage card, and shares it
 * through the Weibo SDK's share handler. prepare installs the SDK and creates the handler bound to
 * the current activity. doShare and onActivityResult do nothing until that has happened. Results
 * come back through onActivityResult, which passes this object as the callback, so the outcome
 * lands in the success, cancel or fail method and is shown as a toast.
 */
public class WeiboShareHandler extends ShareHandler implements WbShareCallback {

    private WeiboMultiMessage message;
    /**
     * Created in prepare. It stays null until then, and both doShare and onActivityResult check
     * for that.
     */
    public WbShareHandler shareHandler;

    @Override
    protected void applyInfo(ShareInfo info) {
        message = new WeiboMultiMessage();
        // Only image messages take this branch. Every other message type becomes a webpage card.
        if(info.isMsgTypeImg()){
            ImageObject imageObject = new ImageObject();
            // Raw thumb bytes win over the bitmap. If both are missing, the image object is
            // attached empty.
            if (null != info.thumbData) {
                imageObject.imageData = info.thumbData;
            } else if (null != info.getBmp()) {
                imageObject.setImageObject(info.getBmp());
            }
            message.imageObject =imageObject;
        }else {
            WebpageObject webpageObject = new WebpageObject();
            // A fresh random UUID with its dashes removed, so a 36-character UUID becomes a
            // 32-character identifier on each call.
            webpageObject.identify = UUID.randomUUID().toString().replace("-", "");
            webpageObject.title = info.title;
            webpageObject.description = info.summary;
            webpageObject.actionUrl = info.targetUrl;
            if (null == info.thumbData) {
                // Falls back to a generated thumbnail when the info carries no thumb data.
                webpageObject.thumbData = createThumbnail();
            } else {
                webpageObject.thumbData = info.thumbData;
            }
            message.mediaObject = webpageObject;
        }
    }

    @Override
    protected void prepare() {
        // The SDK is installed with the application context before the share handler is created on
        // the activity.
        WbSdk.install(Evernote.getAppContext(), new AuthInfo(Evernote.getAppContext(), "YOUR_WEIBO_APP_KEY",
                "https://auth.example/wb/authCallback.action", ""));
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }

    @Override
    public boolean isAvailable() {
        // Unlike the share calls, this check needs only an activity and an installed Weibo app,
        // not prepare.
        return null != activity && WbSdk.isWbInstall(activity);
    }

    @Override
    protected void init() {

    }

    @Override
    public void onActivityResult(Intent data) {
        if (null != shareHandler) {
            // Passing this object routes the parsed result to the WbShareCallback methods below.
            shareHandler.doResultIntent(data, this);
        }
    }

    @Override
    protected void doShare() {
        if (null != shareHandler) {
            shareHandler.shareMessage(message, false);
        }
    }

    @Override
    public void onWbShareSuccess() {
        // Beyond the toast, the result is tracked only when the hosting activity is a
        // ProfileSharingActivity.
        ToastUtils.showShortResource(R.string.share_success);
        if (activity instanceof ProfileSharingActivity) {
            ((ProfileSharingActivity) activity).trackShareResult(ShareTarget.WEIBO);
        }
    }

    @Override
    public void onWbShareCancel() {
        ToastUtils.showShortResource(R.string.share_cancel);
    }

    @Override
    public void onWbShareFail() {
        ToastUtils.showShortResource(R.string.share_failed);
    }

}
