/*
 * Shows a WeChat QR code page in a WebView, for login or for binding. The isFromLanding extra
 * chooses which, and defaults to login. onCreate links a WechatLoginHandler back to this activity,
 * sets the title and description, and loads the url extra with JavaScript enabled and its own
 * client classes. startWechatLogin instead sends an auth request directly to an installed WeChat
 * app, or shows a toast when the app is absent. The activity is its own ProgressHost context.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.evertask.wxapi.ProgressHost;
import com.obnevio.evertask.wxapi.WechatApiHelper;
import com.obnevio.evertask.wxapi.WechatLoginHandler;
import com.obnevio.oldEverTask.R;

public class WechatQrcodeActivity extends BetterFragmentActivity implements ProgressHost {

    private WebView webView;
    /**
     * Package-visible so setFailLayoutVisible can toggle it.
     */
    View qrcodeFailLayout;
    private Toolbar toolbar;
    private String url;
    /**
     * Package-visible; linked to this activity in onCreate through setQrcodeActivity.
     */
    WechatLoginHandler wechatHelper;

    /**
     * Needs onCreate to have run, since qrcodeFailLayout is looked up there and is null before
     * that.
     */
    static void setFailLayoutVisible(WechatQrcodeActivity activity, boolean visible) {
        activity.qrcodeFailLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_qrcode_activity);
        // The handler gets a null host; the activity is attached separately on the next line.
        wechatHelper = new WechatLoginHandler(null);
        wechatHelper.setQrcodeActivity(this);
        url = getIntent().getStringExtra("url");
        toolbar = findViewById(R.id.toolbar);
        qrcodeFailLayout = findViewById(R.id.qrcode_fail_layout);
        // A missing extra means login wording; false switches both the title and the description
        // to binding.
        boolean isFromLanding = getIntent().getBooleanExtra("isFromLanding", true);
        int titleRes = isFromLanding ? R.string.wechat_scan_qrcode_to_login_title : R.string.wechat_scan_qrcode_to_bind_title;
        int labelRes = isFromLanding ? R.string.wechat_scan_qrcode_to_login : R.string.wechat_scan_qrcode_to_bind;

        ToolbarUtils.setToolbarTitle(this, toolbar, this.getString(titleRes), new WechatCloseClickListener(this));
        TextView descriptionTV = findViewById(R.id.wechat_bind_qrcode_description);
        descriptionTV.setText(labelRes);
        qrcodeFailLayout.setOnClickListener(new WechatBackClickListener(this));
        webView = (WebView) findViewById(R.id.wechat_qrcode_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus overview mode zoom the page out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WechatWebViewClient(this));
        webView.setWebChromeClient(new WechatWebChromeClient(this));
        // Loading starts only after both clients are set, so their callbacks also cover this first
        // load.
        webView.loadUrl(url);
        // The returned API object is discarded.
        WechatApiHelper.getWxApi();
    }

    public void startWechatLogin() {
        IWXAPI wxApi = WechatApiHelper.getWxApi();
        //check if wechat is installed
        boolean isWechatInstalled = WechatApiHelper.isWechatInstalled(wxApi, this.getContext());
        // The toast wording depends on the context type. getContext() returns this activity.
        if (!isWechatInstalled) {
            //wechat not installed
            if (this.getContext() instanceof EvernotePreferenceActivity) {
                ToastUtils.showResourceAtGravity(R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG, 0);
            } else {
                ToastUtils.showResourceAtGravity(R.string.wechat_please_install, Toast.LENGTH_LONG, 0);
            }
        }
        if (isWechatInstalled) {
            final SendAuth.Req req = new SendAuth.Req();
            // The SDK echoes state back in the auth response, where it can be matched against this
            // fixed value.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_obnevio";
            WechatApiHelper.getWxApi().sendReq(req);
        }
    }

    /**
     * onResult receives a code string; onCancel takes no arguments.
     */
    public interface WechatLoginCallback {
        void onResult(String code);

        void onCancel();
    }

    @Override
    public Context getContext() {
        // The activity serves as its own context for ProgressHost.
        return this;
    }

    @Override
    public void hideProgress() {

    }
}
