/*
 * Turns a ShareInfo into a WeChat SendMessageToWX request and sends it through the WeChat API.
 * prepare must run first: it obtains the API and registers the app, and isAvailable and doShare do
 * nothing useful until then. applyInfo must run before doShare so the request exists. The scene
 * given to the constructor sets the request's target. It also decides whether a common message may
 * be sent as a mini-program card.
 */
package share2;

import android.net.Uri;
import android.text.TextUtils;

import com.evernote.share.model.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.evertask.wxapi.WechatApiHelper;

import java.io.File;

public class WeChatShareHandler extends ShareHandler {

    /**
     * Rebuilt on every applyInfo call and sent unchanged by doShare.
     */
    private SendMessageToWX.Req request;
    private IWXAPI api;

    /**
     * Copied into request.scene and compared with the timeline scene to gate mini-program cards.
     */
    private int scene = 0;

    public WeChatShareHandler(int scene) {
        super();
        this.scene = scene;
    }

    @Override
    protected void applyInfo(ShareInfo info) {
        request = new SendMessageToWX.Req();
        WXMediaMessage msg = null;
        if (info.isMsgTypeCommon()) {
            // A mini-program card is used only when the scene is not the timeline and the info
            // asks for it. Otherwise the same title, summary and thumbnail go out as a plain
            // webpage link.
            if (scene != SendMessageToWX.Req.WXSceneTimeline && info.isDisplayMiniAppOnWxMsg()){
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = info.targetUrl;
                miniProgramObj.miniprogramType = info.wxMiniAppType;
                miniProgramObj.userName = info.wxMiniAppId;
                miniProgramObj.path = info.wxMiniAppPath;
                msg = new WXMediaMessage(miniProgramObj);
                request.transaction = "yxbj_wechat_mini_program_share_transaction";
            } else {
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = info.targetUrl;
                msg = new WXMediaMessage(wxWebpageObject);
                request.transaction = "yxbj_wechat_share_transaction";
            }

            msg.title = info.title;
            msg.description = info.summary;
            // Missing thumb data falls back to createThumbnail, so common messages always get a
            // thumbnail field set.
            if (null == info.thumbData) {
                msg.thumbData = createThumbnail();
            } else {
                msg.thumbData = info.thumbData;
            }
        } else if(info.isMsgTypeImg()){
            msg = new WXMediaMessage();
            WXImageObject imgObj = new WXImageObject();
            // Raw thumb bytes win over the image path. If both are absent, the image object is
            // sent empty.
            if (null != info.thumbData) {
                imgObj.imageData = info.thumbData;
            } else if (!TextUtils.isEmpty(info.image)) {
                imgObj.imagePath = info.image;
            }
            msg.mediaObject = imgObj;
            request.transaction = "yxbj_wechat_share_transaction";
        }else if (info.isMsgTypeFile()) {
            msg = new WXMediaMessage();
            WXFileObject fileObj = new WXFileObject();
            Uri uri = info.uri;
            if (null != uri) {
                // The file path is the whole URI string, while the title below uses only the last
                // segment of its path. For example, a path of /docs/a.pdf gives the title a.pdf.
                fileObj.filePath = uri.toString();
            }
            msg.mediaObject = fileObj;
            if (null != uri && null != uri.getPath()) {
                msg.title = new File(uri.getPath()).getName();
            }
            request.transaction = "yxbj_wechat_share_transaction";
        }

        // The scene is applied here for every message type, not only common ones.
        request.message = msg;
        request.scene=scene;
    }

    @Override
    protected void prepare() {
        api = WechatApiHelper.getWxApi();
        // The app is registered right after the API is obtained, before any request is sent.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public boolean isAvailable() {
        // Returns false until prepare has set the API and an activity is present.
        if (null == api || null == activity) {
            return false;
        }
        return WechatApiHelper.isWechatInstalled(api, activity);
    }

    @Override
    protected void doShare() {
        if (null != api) {
            api.sendReq(request);
        }
    }

    @Override
    protected void init() {

    }
}
