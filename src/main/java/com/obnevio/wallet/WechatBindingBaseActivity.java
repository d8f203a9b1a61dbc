/*
 * Base screen for linking a WeChat account to the signed-in account and unlinking it; subclasses
 * supply the bind button, the initial state and how the summary is shown. onCreate registers a
 * receiver for the auth-code broadcast, seeds bound from queryBindState and wires the button. When
 * unbound, a click checks connectivity and WalletManager's cached account info, then sends a
 * WeChat auth request; when bound, it asks the user to confirm an unbind. The receiver verifies
 * the returned code and then either starts binding, shows a failure, or shows the already-bound
 * dialog. Dialogs are built by id in onCreateDialog, id 8 being the shared progress dialog that
 * hideProgress and most callbacks close.
 */
package com.obnevio.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;


import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.evertask.wxapi.ProgressHost;
import com.obnevio.evertask.wxapi.WeChatUnbindCallback;
import com.obnevio.evertask.wxapi.WechatApiHelper;
import com.obnevio.evertask.wxapi.WechatLoginCallback;
import com.obnevio.evertask.wxapi.WechatLoginHandler;
import com.obnevio.login.LoginHelper;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import org.json.JSONObject;

public abstract class WechatBindingBaseActivity extends EvernoteFragmentActivity implements ProgressHost {

    /**
     * Points at the latest id 8 progress dialog; onCreateDialog reassigns it each time that dialog
     * is rebuilt after removeDialog(8).
     */
    public ProgressDialog progressDialog = null;
    /**
     * Chooses the click branch; seeded by queryBindState in onCreate and overwritten by each
     * refreshBindingStatus reply.
     */
    protected boolean bound;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private WechatBindingReceiver receiver;
    public static final int NONE = 0;
    private View.OnClickListener clickListener;

    /**
     * Asks the server for the bind state on the io scheduler and handles the reply on the main
     * thread, where views and dialogs can be touched. The try covers only building the chain;
     * errors raised later in the stream go to Functions.ON_ERROR_MISSING, not to this catch.
     */
    protected void refreshBindingStatus() {
        String authToken = getAccount().getInfo().getAuthToken();
        try {
            WechatLoginHandler.checkBindStatus(authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(final JSONObject jsonObject) throws Exception {
                        // optInt gives 0 when code is missing, so only an explicit 200 counts as
                        // bound.
                        bound= (jsonObject.optInt("code")==200);
                        if (bound){
                            JSONObject content = jsonObject.optJSONObject("content");
                            String node = "";
                            // The nickname is shown when the reply has one; otherwise the summary
                            // becomes an empty string, not the not-bound text.
                            if (content != null && content.has("nickname")){
                                node = content.optString("nickname");
                            }
                            showSummary(node);
                        }else {
                            showSummary(getString(R.string.wechat_bind_status_summary_no));
                        }
                        // Runs on both branches, so a refresh started from the unbind flow also
                        // ends its progress dialog.
                        removeDialog(8);
                    }
                }, Functions.ON_ERROR_MISSING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * May return null, in which case onCreate leaves the button without the click handler.
     */
    protected abstract View getBindButton();

    /**
     * Supplies the initial bound value before any server check; it is called from this onCreate
     * right after super.onCreate.
     */
    protected abstract boolean queryBindState();

    /**
     * Receives the WeChat nickname, an empty string, or the not-bound summary string.
     */
    protected abstract void showSummary(String displayName);

    /**
     * ProgressHost hook that closes the id 8 progress dialog.
     */
    @Override
    public void hideProgress() {
        removeDialog(8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new WechatBindingReceiver();
        //注册接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        // From API level TIRAMISU up, the receiver is registered as not exported, so only this app
        // can send to it. On earlier levels the sender must instead hold the app's event
        // permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(receiver, filter, "com.obnevio.oldEverTask.android.permission.APP_EVENT", null);
        // Set before the click listener exists, so the very first click already sees this value.
        bound = queryBindState();
        // One listener serves both states; it reads bound at click time, so a later refresh
        // switches its branch.
        clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果没绑定，点击去绑定
                if (!bound) {
                    // 如果没网络 显示网络错误
                    if (NetworkUtils.isOffline(WechatBindingBaseActivity.this)) {
                        // The offline check returns before the progress dialog is shown, so
                        // nothing is left to close.
                        showDialog(13);
                        return;
                    }

                    // If the server already reports a binding, this progress dialog stays up
                    // beneath dialog 9; that dialog's buttons and its cancel handler close it.
                    showDialog(8);
                    WalletManager walletManager = WalletManager.getInstance();
                    // Uses the account info cached by WalletManager; if that was never fetched,
                    // bindingWechat stays false and the auth flow starts.
                    GetAccountInfoReply accountInfoReply = walletManager.getAccountInfo();
                    boolean bindingWechat=false;
                    if (accountInfoReply != null && accountInfoReply.account != null) {
                        bindingWechat=accountInfoReply.account.bindWechat;
                    }
                    // 如果绑定了，弹框
                    if (bindingWechat){
                        showDialog(9);
                        Tracker2.trackEvent("account_login", "click_wechat_disconnect", "setting_page", null);
                        return ;
                    }
                    Tracker2.trackEvent("security_set", "wechat_account", "click", null);
                    new WechatLoginHandler(null);
                    IWXAPI api = WechatApiHelper.getWxApi();
                    boolean isWechatInstalled = WechatApiHelper.isWechatInstalled(api, null);
                    // With WeChat missing, only a toast is shown; the progress dialog is still
                    // closed below.
                    if (!isWechatInstalled) {
                        ToastUtils.showResourceAtGravity(R.string.wechat_please_install, Toast.LENGTH_LONG, 0);
                    }
                    if (isWechatInstalled) {
                        // 发起微信认证
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_login_obnevio";
                        // sendReq returns nothing to act on here; this activity acts next when the
                        // code broadcast reaches WechatBindingReceiver.
                        WechatApiHelper.getWxApi().sendReq(req);
                    }
                    // Closes the progress dialog right after the request is sent;
                    // bingWeChatAccount shows it again if binding proceeds.
                    removeDialog(8);
                }
                // 如果已经绑定，解绑
                else {
                    // Already bound: go straight to the unbind confirmation, without the offline
                    // check.
                    showDialog(9);
                }
            }
        };

        if(getBindButton() != null) {
            getBindButton().setOnClickListener(clickListener);
        }
    }

    /**
     * Turns the code broadcast into a server verification. Each broadcast gets its own
     * WechatLoginHandler, and that same instance goes on to bingWeChatAccount when the server asks
     * for registration.
     */
    public class WechatBindingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra returns null when the extra is absent, and that null is passed to
            // verifyWechatAuth unchanged.
            String code=intent.getStringExtra("WECHAT_CODE");
            WechatLoginHandler loginHandler=new WechatLoginHandler(null);
            loginHandler.verifyWechatAuth(new WechatLoginCallback() {
                @Override
                public void onNeedRegister() {
                    WechatBindingBaseActivity.this.bingWeChatAccount(loginHandler);
                }

                @Override
                public void onFailure(String errorMsg) {
                    // Failure shows the bind-error dialog, id 12, and closes the progress dialog.
                    showDialog(12);
                    removeDialog(8);
                }

                @Override
                public void onSuccess(JSONObject json) {
                    // A successful verification shows dialog 10, whose message is the
                    // already-bound text, and closes the progress dialog.
                    showDialog(10);
                    removeDialog(8);
                    Tracker2.trackEvent("account_login", "show_wechat_login_dialog",
                            "wechat_used", null);
                }

                @Override
                public Context getContext() {
                    // Hands the handler this activity as its context.
                    return WechatBindingBaseActivity.this;
                }
            }, code);

        }
    }

    /**
     * Builds the dialog for an id on the first showDialog call; Android keeps it cached per id
     * until removeDialog. That is why handlers remove their dialog and clear msDialogMessage: the
     * next show rebuilds it with current content.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog loginErrorDialog = null;
        switch (id) {
            // Shown by the click handler when the device is offline; its message is read from
            // msDialogMessage when the dialog is built.
            case 13:
                // 网络异常
                loginErrorDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.net_error)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d,
                                    int which) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface d) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        }).create();
                break;

            // Cannot be dismissed with back; only code can close it.
            case 3:
                // 验证中，等待
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.authenticating));
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                loginErrorDialog = pd;

                break;

            // Neither back nor an outside touch closes it, so every path that shows id 8 must end
            // in removeDialog(8) or hideProgress.
            case 8:
                // 验证中，等待
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.wechat_bind_progress_message));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                loginErrorDialog = progressDialog;
                break;

            case 9:
                // 弹出一个弹框，确认是否解绑微信
                Context dialogThemeContext = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                loginErrorDialog = new AlertDialog.Builder(dialogThemeContext)
                        .setTitle(R.string.wechat_unbind_dialog_title)
                        .setMessage(R.string.wechat_unbind_dialog_message)
                        .setPositiveButton(R.string.wechat_unbind_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int which) {

                                // Sent with the current auth token; the reply to the
                                // WeChatUnbindCallback decides which dialog follows.
                                WechatLoginHandler loginHandler=new WechatLoginHandler(null);
                                loginHandler.loadUserInfo(getAccount().getInfo().getAuthToken(),new WeChatUnbindCallback() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        // A 412 response (the unbind is refused) shows the refusal dialog rather
                                        // than refreshing the binding status.
                                        if (jsonObject.optInt("code")==412){
                                            removeDialog(8);
                                            LoginHelper.showWechatUnbindRefusedDialog(WechatBindingBaseActivity.this);
                                            return;
                                        }
                                        // Any other code refreshes the bind state from the server,
                                        // which updates bound and the summary.
                                        refreshBindingStatus();
                                        removeDialog(8);
                                    }
                                });
                                // Cleared at once, before the reply arrives.
                                msDialogMessage = null;
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Cancel drops both the confirmation and the progress dialog that
                                // the click left open.
                                removeDialog(9);
                                msDialogMessage = null;
                                removeDialog(8);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            // Back closes only the progress dialog; dialog 9 itself stays cached.
                            @Override
                            public void onCancel(DialogInterface d) {
                                removeDialog(8);
                            }
                        }).create();
                break;
            case 10:
                // 弹框提醒已经绑定了其他账户
                loginErrorDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_already_binded)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d,
                                    int which) {
                                removeDialog(10);
                                msDialogMessage = null;
                            }
                        }).create();
                break;
            case 5:
                // 登录失败
                loginErrorDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.log_failed_title)
                        .setMessage(R.string.log_failed_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d,
                                    int which) {
                                removeDialog(5);
                                msDialogMessage = null;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface d) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        }).create();
                break;
            case 4:
                loginErrorDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.promo_error_premium)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d,
                                    int which) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface d) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        }).create();
                break;
            case 12:
                // 微信绑定失败
                loginErrorDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_bind_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d,
                                    int which) {
                                // id is the captured parameter, which is 12 in this case.
                                removeDialog(id);
                                msDialogMessage = null;
                            }
                        }).create();
                break;
            case 11:
                // Recorded when the dialog is built; after removeDialog(11) that happens on the
                // next showDialog(11), not on every display of a cached copy.
                Tracker2.trackEvent("account_login", "show_wechat_login_dialog",
                        "account_used", null);
                loginErrorDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_user_aready_binded_preference)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d,
                                    int which) {
                                removeDialog(11);
                                msDialogMessage = null;
                            }
                        }).create();
                break;
            case 14:
                // 未连接到网络
                loginErrorDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.network_is_unreachable)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface d,
                                            int which) {
                            removeDialog(14);
                            msDialogMessage = null;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface d) {
                            removeDialog(14);
                            msDialogMessage = null;
                        }
                    }).create();
                break;
            default:
                // Ids not handled here are left to the parent activity.
                loginErrorDialog = super.onCreateDialog(id);
        }

        return loginErrorDialog;
    }

    /**
     * Shows the progress dialog, then asks the handler for login info using the auth token. The
     * reply goes to a WechatBindingCallback that is given this activity, which implements
     * ProgressHost.
     */
    private void bingWeChatAccount(WechatLoginHandler loginHandler){
        String authToken = getAccount().getInfo().getAuthToken();
        showDialog(8);
        loginHandler.fetchLoginInfo(authToken, new WechatBindingCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregisters the receiver registered in onCreate.
            unregisterReceiver(receiver);
        }
        // Refetches wallet account info, so the cached bindWechat value that the click handler
        // reads reflects any bind or unbind made on this screen.
        WalletManager.getInstance().fetchAccountInfo();
    }
}
