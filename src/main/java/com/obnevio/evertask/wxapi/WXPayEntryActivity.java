/*
 * Receives the WeChat SDK's payment results, reports them to the current account's PaymentManager
 * and closes itself. It builds its own IWXAPI with the payment app id, and onNewIntent passes
 * later intents to that same instance.
 */
package com.obnevio.evertask.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker2;
import com.evernote.payment.PaymentManager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调处理
 */

public class WXPayEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the current account's payment manager, so that account's info must
        // be available when the screen opens.
        wxApi = WXAPIFactory.createWXAPI(this, PaymentManager.getInstance(getAccount().getAccountInfo()).getAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current before the new intent is dispatched.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        String openid = baseReq.openId;

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay-type responses are reported; any other response just closes the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int code = baseResp.errCode;
            String message = baseResp.errStr;
            switch (code) {
                // Success has the WeChat order (pay type 0) confirmed by the server before it is
                // reported; cancel and error are reported at once. Error codes are passed as strings.
                case BaseResp.ErrCode.ERR_OK:
                    PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderDefault();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // Cancel is the only outcome that is also sent to Tracker2.
                    PaymentManager.getInstance(getAccount().getAccountInfo()).notifyCancel();
                    Tracker2.trackEvent("payment", "pay_fail_canceltopay","android",null);
                    break;
                default:
                    PaymentManager.getInstance(getAccount().getAccountInfo()).notifyError(String.valueOf(code), message);
                    break;
            }
        }

        // Runs for every response, with 0, 0 meaning no transition animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean isPinLockable() {
        return false;

    }
}
