/*
 * Starts a share by picking a new handler for the target. sendToApp registers that handler with
 * the result dispatcher, then hands it the activity, the target and the share info. The single
 * instance holds no state.
 */
package share2;

import android.app.Activity;

import com.evernote.share.model.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import result.ResultDispatcher;

/** Hands a share to the handler of its target. */
public final class ShareLauncher {

    private static final ShareLauncher INSTANCE = new ShareLauncher();

    private ShareLauncher() {
    }

    public static ShareLauncher getInstance() {
        return INSTANCE;
    }

    public void sendToApp(Activity activity, ShareTarget target, ShareInfo shareInfo) {
        ShareHandler handler = handlerFor(target);
        // The sharing app may answer through the host's onActivityResult.
        ResultDispatcher.get().register(handler);
        handler.share(activity, target, shareInfo);
    }

    /**
     * Each call builds a fresh handler. The WeChat targets differ only by scene, and QQ and QZONE
     * differ only by the flag. Any target not listed here falls through to the WeChat session
     * scene, and a null target throws NullPointerException at the switch.
     */
    private static ShareHandler handlerFor(ShareTarget target) {
        switch (target) {
            case MOMENTS:
                return new WeChatShareHandler(SendMessageToWX.Req.WXSceneTimeline);
            case WECHAT_FAVORITE:
                return new WeChatShareHandler(SendMessageToWX.Req.WXSceneFavorite);
            case QQ:
                return new QQShareHandler(false);
            case QZONE:
                return new QQShareHandler(true);
            case WEIBO:
                return new WeiboShareHandler();
            case SMS:
                return new SmsShareHandler();
            case Email:
                return new EmailShareHandler();
            case CopyLink:
                return new LinkShareHandler();
            default:
                return new WeChatShareHandler(SendMessageToWX.Req.WXSceneSession);
        }
    }
}
