/*
 * Receives the WeChat SDK's callbacks for sign-in, sharing and messages opened from WeChat, hands
 * each to the shared IWXAPI, and closes itself without animation once a response is handled. onReq
 * opens supported deep links carried in a message's extra text. onResp sorts responses by
 * transaction tag: mini-program shares and ordinary shares only show a toast, and every other
 * response is treated as sign-in, whose code goes out in an ordered broadcast. Successful
 * send-message responses also post a share-success event on BadgeNotifier.
 */
package com.obnevio.evertask.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import android.utils.ContextExtensionsKt;
import eventbus.BadgeNotifier;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.payment.PaymentManager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToastUtils;
import com.evernote.util.TextHighlightUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obnevio.oldEverTask.R;
import com.obnevio.share.bean.ShareBusBean;
import app.deeplink.DeepLinkHandler;
import logging.Logger2;

/**
 * 微信回调处理
 */
@Keep
public class WXEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {
    protected static final Logger2 LOGGER = Logger2.getLogger(WXEntryActivity.class);
    private IWXAPI wxApi;
    /**
     * Compared with baseResp.getType() in the sign-in branch; only the login value casts the
     * response to SendAuth.Resp.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 发送广播
     */
    private void sendBroadcastAfterWechatVerify(String code) {
        // Listeners get this one action for every sign-in outcome; the code extra is empty for
        // denied, cancelled or failed attempts and holds the WeChat code on success.
        Intent intent = new Intent("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        intent.putExtra("WECHAT_CODE", code);
        ContextExtensionsKt.sendOrderedEvernoteBroadcast(this, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WechatApiHelper.getWxApi();
        // The launching intent is handed to the SDK before the payment check, so its callback
        // still runs when a payment in progress then closes the screen.
        wxApi.handleIntent(getIntent(), this);

        if (PaymentManager.getInstance(getAccount().getAccountInfo()).isPaying()) {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
    }

    @Override
    @Keep
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent before it is dispatched
        // again.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    @Keep
    public void onReq(BaseReq baseReq) {
        // Only show-message requests of the SDK's own request class go further; anything else
        // returns without finishing the activity.
        if (baseReq == null || baseReq.getType() != ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
                || !(baseReq instanceof ShowMessageFromWX.Req)) {
            return;
        }

        ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
        if (req.message == null || TextUtils.isEmpty(req.message.messageExt)) {
            return;
        }

        String ext = req.message.messageExt;
        // The activity finishes here only after a supported deep link is opened; unsupported text
        // leaves it open.
        if (DeepLinkHandler.INSTANCE.isSupportedDeepLink(ext)) {
            Intent deepLinkIntent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(getAccount(), this, ext);
            startActivity(deepLinkIntent);
            finish();
        }
    }

    @Override
    @Keep
    public void onResp(BaseResp baseResp) {
        // A response without one of the two share tags, including one with a null tag, falls
        // through to the sign-in branch.
        if (!TextHighlightUtil.isEmpty(baseResp.transaction) && baseResp.transaction.equals("yxbj_wechat_mini_program_share_transaction")) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_success, Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_cancel, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (!TextHighlightUtil.isEmpty(baseResp.transaction) && baseResp.transaction.equals("yxbj_wechat_share_transaction")) {
            int result;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.share_success;
                    Tracker2.trackEvent("SHARING_NOTE","Add_Members_page","Wechat_Share_Success",null);
                    Tracker2.trackEvent("SPACE", "Member_from_Wechat", "", null);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.share_cancel;
                    break;
                default:
                    result = R.string.share_failed;
                    break;
                }
            ToastUtils.showShortResource(result);
        } else {
            // Untagged send-message responses also reach this switch, so a failed untagged share
            // sends the empty sign-in broadcast too.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL://应该归为一类
                    sendBroadcastAfterWechatVerify("");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // 用 getType 判断业务分支
                    int type = baseResp.getType();
                    switch (type) {
                        case RETURN_MSG_TYPE_LOGIN:
                            // 登录回调
                            String code = ((SendAuth.Resp) baseResp).code;
                            sendBroadcastAfterWechatVerify(code);
                            break;
                        case RETURN_MSG_TYPE_SHARE:
                            //分享回调
                            finish();
                    }
                    break;
                default:
                    //其它错误码归为一类
                    sendBroadcastAfterWechatVerify("");
            }
        }

        // This runs only for a successful share response, whichever branch handled it above.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK
                && baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            ShareBusBean busBean = new ShareBusBean();
            busBean.isShareSuccess = true;
            BadgeNotifier.getInstance().post(busBean);
        }

        // Every response ends here, closing the activity without animation, even after the earlier
        // finish() on the share path.
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
