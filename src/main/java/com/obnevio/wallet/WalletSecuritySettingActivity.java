/*
 * Shows the wallet account's security settings (phone binding, trade passcode, account binding and
 * two-step verification) and sends each tap to the matching screen or dialog. onCreate fills the
 * row descriptions from the account info cached in the WalletManager singleton, if any. onResume
 * then rewrites the phone row from the logged-in account's phone number, so that row also updates
 * after returning from phone management. The binding flow in the base class reads queryBindState,
 * getBindButton and showSummary. On destroy, WalletManager is asked to fetch the trade passcode
 * setting again.
 */
package com.obnevio.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.login.LoginHelper;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;


public class WalletSecuritySettingActivity extends WechatBindingBaseActivity implements View.OnClickListener {
    public static final int DEFAULT_REQUEST = 0;
    private TextView phoneBindingTitle;
    private TextView phoneBindingDesc;
    private TextView tradeCodeDesc;
    private TextView wechatBindingDesc;
    private TextView twoFactorDesc;

    @Override
    protected boolean queryBindState() {
        // Returns false while no account info is cached, so the base class treats the account as
        // unbound until a reply has been loaded.
        GetAccountInfoReply accountInfo = WalletManager.Holder.INSTANCE.getAccountInfo();
        return accountInfo != null && accountInfo.account.bindWechat;
    }


    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            // two-step verification info dialog
            case 6751:
                // The id 6751 must match the one onClick passes to betterShowDialog, or the base
                // class will not build this dialog.
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.two_step_verification_title)
                        .setMessage(R.string.two_step_verification_content)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            default:
                // Any other id is left to the base class's dialogs.
                return super.buildDialog(id);
        }
    }

    @Override
    protected void showSummary(String summary) {
        // Replaces whatever onCreate wrote into the binding row, so the base class's summary wins
        // once it reports.
        wechatBindingDesc.setText(summary);
    }

    @Override
    protected View getBindButton() {
        // The base class gets the binding row from here; onCreate does not attach this activity's
        // click listener to it.
        return findViewById(R.id.wechat_binding);
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_security_setting_layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_binding:
                // The string passed here identifies this page as the caller of phone management.
                startActivity(LoginHelper.getPhoneManagementIntent(this, "wallet_security_setting_page"));
                Tracker2.trackEvent("security_set", "phone_no", "click", null);
                break;
            case R.id.trade_code:
                // A trade passcode needs a phone number on the account; with an empty or null
                // number the user is sent to phone management instead of verification.
                if (TextUtils.isEmpty(this.getAccount().info().getPhoneNumber())) {
                    ToastUtils.makeResourceToast(R.string.plz_verify_phone_number, Toast.LENGTH_LONG).show();
                    startActivity(LoginHelper.getPhoneManagementIntent(this, "wallet_security_setting_page"));
                } else {
                    // openTradeCodeScreen picks either SMS verification or direct passcode entry,
                    // depending on how old the cached sign is.
                    WalletSecurityVerificationActivity.openTradeCodeScreen(this);
                }
                // Recorded in both branches, whether or not a phone number exists.
                Tracker2.trackEvent("security_set", "payment_psw", "click", null);
                break;
            case R.id.two_factor:
                betterShowDialog(6751);
                Tracker2.trackEvent("security_set", "2_step_verify", "click", null);
                break;
            case R.id.back_button:
                onBackPressed();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneBindingTitle = findViewById(R.id.phone_binding_title);
        phoneBindingDesc = findViewById(R.id.phone_binding_desc);
        tradeCodeDesc = findViewById(R.id.trade_code_desc);
        wechatBindingDesc = findViewById(R.id.wechat_binding_desc);
        twoFactorDesc = findViewById(R.id.two_factor_desc);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.phone_binding).setOnClickListener(this);
        findViewById(R.id.trade_code).setOnClickListener(this);
        findViewById(R.id.two_factor).setOnClickListener(this);
        // The reply is null until WalletManager has loaded account info; then every description
        // keeps the layout's default text.
        GetAccountInfoReply reply = WalletManager.Holder.INSTANCE.getAccountInfo();
        if (null != reply) {
            if (reply.account.bindCellPhone) {
                phoneBindingTitle.setText(String.valueOf(reply.account.cellPhone));
            }
            phoneBindingDesc.setText(getString(reply.account.bindCellPhone ? R.string.change : R.string.verify_now));
            tradeCodeDesc.setText(getString(reply.account.bindTradePasscode ? R.string.reset : R.string.safety_security_go_now));
            // A bound account shows its nickname in place of an action label.
            wechatBindingDesc.setText(reply.account.bindWechat ? reply.account.wechatNickName : getString(R.string.verify_now));
            twoFactorDesc.setText(getString(reply.account.enable2Step ? R.string.state_on : R.string.turn_on));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a fresh passcode setting on leaving, since a passcode may have been created or
        // reset from this screen.
        WalletManager.Holder.INSTANCE.fetchTradePasscodeSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and on each return, so the logged-in account's number overrides
        // the title onCreate took from the cached reply.
        if (TextUtils.isEmpty(this.getAccount().info().getPhoneNumber())) {
            phoneBindingTitle.setText(R.string.verify_phone_number);
        } else {
            phoneBindingTitle.setText(this.getAccount().info().getPhoneNumber());
        }
        // The same emptiness check picks the action label, for example an empty number gives
        // "verify now" and any number gives "change".
        phoneBindingDesc.setText(getString(TextUtils.isEmpty(this.getAccount().info().getPhoneNumber()) ? R.string.verify_now : R.string.change));
    }
}
