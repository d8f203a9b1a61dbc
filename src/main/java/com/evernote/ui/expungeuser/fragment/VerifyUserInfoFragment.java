/*
 * Shows the signed-in account's details before deletion and runs the confirmation flow that ends
 * in the presenter's account removal. The view is filled from the account info and the wallet
 * singleton, with setWechatName and setAppleId filling the WeChat and Apple ID fields. Tapping the
 * delete button sends users with a bound phone to a phone-verification screen (request 1005)
 * unless an OTP session is already held; confirmDeleteAccount then picks a warning dialog or
 * deletes directly. Dialogs are keyed by number: 7 success, 8 error, 10 paid-plan confirm, 11
 * progress, 12 wallet-balance warning; a logout broadcast closes the progress dialog.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.account.ServiceLevel;
import app.account2.IdentityOtpParam;
import app.expunge.VerifyUserInfoPresenter;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AccountInfo3;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.VerifyBindedPhoneActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppServices;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.WalletManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import expungecontract.ExpungePresenter;
import expungecontract.ExpungeUserView;

public class VerifyUserInfoFragment extends EvernoteFragment implements ExpungeUserView, View.OnClickListener {
  /**
   * Created in onCreateView and typed to the contract interface, so each use casts it to
   * VerifyUserInfoPresenter.
   */
  private ExpungePresenter presenter;
  private TextView accountInfoText;
  private TextView phoneNumberText;
  private TextView emailText;
  private TextView wechatText;
  private TextView appleIdText;
  private TextView expensesText;

  private TextView expungeButton;
  /**
   * Holds the identity and, after phone verification, the OTP session; it is first read from the
   * fragment arguments, then replaced by the verification result.
   */
  private IdentityOtpParam expungeParam;
  public static final int N = 0;

  @Override
  protected String getFragmentName() {
    return null;
  }

  @Override
  public int getDialogId() {
    return 0;
  }

  private TextView balanceText;

  @Override
  public String getToolbarTitle() {
    return getString(R.string.expunge_user_account_info_confirm);
  }

  public IdentityOtpParam getExpungeParam() {
    return expungeParam;
  }

  /**
   * An empty or null ID shows the shared unbound label instead of a blank field.
   */
  public void setAppleId(String appleId) {
    if (!TextUtils.isEmpty(appleId)) {
      appleIdText.setText(appleId);
    } else {
      appleIdText.setText(R.string.expunge_user_unbound);
    }
  }

  /**
   * Same rule as setAppleId: an empty or null name shows the unbound label.
   */
  public void setWechatName(String wechatName) {
    if (!TextUtils.isEmpty(wechatName)) {
      wechatText.setText(wechatName);
    } else {
      wechatText.setText(R.string.expunge_user_unbound);
    }

  }

  /**
   * Removes the progress dialog 11, which is opened when the success dialog is dismissed, once
   * logout reports done; it is registered only between onResume and onPause.
   */
  private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && TextUtils.equals("com.obnevio.action.LOGOUT_DONE.V2", intent.getAction())) {
        betterRemoveDialog(11);
      }
    }
  };
  private IntentFilter logoutFilter = new IntentFilter("com.obnevio.action.LOGOUT_DONE.V2");

  @Override
  public Dialog buildDialog(int whichDialog, int messageId) {
    // Dialogs 7 and 8 share one builder: 7 gets the success title and 8 the error title, and both
    // fall back to the auth-issue message when messageId is not positive.
    if (whichDialog == 7 || whichDialog == 8) {
      return new ENAlertDialogBuilder(mActivity)
          .setTitle(
              (whichDialog == 7) ? R.string.expunge_user_success_title : R.string.error)
          .setMessage((messageId > 0) ? messageId : R.string.expunge_user_auth_issue)
          .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              // Only dismissing the success dialog logs out, by queuing a LOG_OUT intent for this
              // account to the service and showing the wait dialog until the logout broadcast
              // arrives.
              if (whichDialog == 7) {
                // log the deleted account out on this device
                Intent intent = new Intent();
                intent.setAction("com.obnevio.action.LOG_OUT");
                AppServices.accountManager().putAccountInIntent(intent, getAccount());
                EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                betterShowDialog(11);
              }
            }
          })
          .setPositiveButton(R.string.ok,
              (dialog, whichButton) -> betterRemoveDialog(whichDialog))
          .create();
    } else if (whichDialog == 10) {
      // Confirmation for paying users; the destructive choice sits on the negative button, which
      // ButtonColorDialogBuilder colors grey, while cancel gets orange.
      return new ButtonColorDialogBuilder(mActivity)
          .setTitle(R.string.expunge_user_confirm_title)
          .setMessage((messageId > 0) ? messageId : R.string.expunge_user_auth_issue)
          .setNegativeButton(R.string.expunge_user,
              (dialog, whichButton) -> {
                Tracker2.trackEvent("delete_account",
                    "delete_account_ensure_click", " ", null);
                betterRemoveDialog(whichDialog);
                // A positive wallet balance diverts to warning 12 first, so a paying user with
                // coins passes both dialogs before deletion; null balance info skips this check.
                if (WalletManager.getInstance().getBalanceInfo() != null && WalletManager.getInstance().getTotalBalance() > 0) {
                  betterShowDialog(12);
                  return;
                }

                if (presenter != null) {
                  ((VerifyUserInfoPresenter) presenter).expungeAccount();
                }
              })
          .setPositiveButton(R.string.expunge_user_cancel,
              (dialog, whichButton) -> betterRemoveDialog(whichDialog))
          .create();
    } else if (whichDialog == 11) {
      // Wait dialog shown during logout and removed by logoutReceiver.
      return buildProgressDialog(getString(R.string.please_wait), false);
    } else if (whichDialog == 12) {
      // Puts the wallet's total balance text into the warning; if the balance info is null, the
      // auth-issue text appears instead and confirming still deletes.
      return new ButtonColorDialogBuilder(getContext())
          .setTitle(R.string.expunge_user_confirm)
          .setMessage(WalletManager.getInstance().getBalanceInfo() != null ?
              getString(R.string.ever_coin_tips_content, WalletManager.getInstance().getTotalBalanceText()) : getString(R.string.expunge_user_auth_issue))
          .setPositiveButton(R.string.expunge_user_cancel,
              (dialog, whichButton) -> {
                dialog.dismiss();
              })
          .setNegativeButton(R.string.expunge_user_confirm,
              (dialog, whichButton) -> {
                dialog.dismiss();
                if (presenter != null) {
                  ((VerifyUserInfoPresenter) presenter).expungeAccount();
                }
              })
          .create();
    }
    // Any other id falls through to the base fragment's dialogs.
    return super.buildDialog(whichDialog, messageId);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View mainView = inflater.inflate(R.layout.expunge_user_verify_user_info, container, false);

    if (getArguments() != null) {
      // The parameter arrives serialized under the expunge_user_param_extra key.
      expungeParam = (IdentityOtpParam) getArguments()
          .getSerializable("expunge_user_param_extra");
    }

    // Both identity and identity type must be non-empty; otherwise an invalid-account toast
    // appears and the activity is finished.
    if (expungeParam == null || TextUtils.isEmpty(expungeParam.getIdentity()) || TextUtils
        .isEmpty(expungeParam.getIdentityType())) {
      ToastUtils.showShortResource(R.string.invalid_account);
      finishActivity();
    }

    // The presenter exists before the views are bound and is then asked to check bindings with the
    // account's auth token.
    presenter = new VerifyUserInfoPresenter(getContext(), this);

    setToolbar((Toolbar) mainView.findViewById(R.id.toolbar));

    /**
     * 绑定控件
     */
    accountInfoText = mainView.findViewById(R.id.tv_account_info_content);
    phoneNumberText = mainView.findViewById(R.id.tv_phone_number);
    emailText = mainView.findViewById(R.id.tv_email);
    wechatText = mainView.findViewById(R.id.tv_wechat);
    appleIdText = mainView.findViewById(R.id.tv_apple_id);

    expensesText = mainView.findViewById(R.id.tv_expenses_desc);

    expungeButton = mainView.findViewById(R.id.tv_expunge_user);
    balanceText = mainView.findViewById(R.id.tv_balance_amount);
    expungeButton.setOnClickListener(this);

    ((VerifyUserInfoPresenter) presenter).checkBindings(getAccount().info().getAuthToken());

    /**
     * 绑定数据
     */
    accountInfoText.setText(getString(R.string.expunge_user_account_info_content,
        new SimpleDateFormat(getString(R.string.expunge_user_account_create_time_format),
            Locale.getDefault())
            .format(((AccountInfo3) getAccount().info()).getAccountCreatedDate()),
        getAccount().info().getUsername()));
    // Phone and email fall back to the same unbound label as the WeChat and Apple ID fields when
    // empty.
    String notBindStr = getString(R.string.expunge_user_unbound);
    String phobeNumber = getAccount().info().getPhoneNumber();
    phoneNumberText.setText(TextUtils.isEmpty(phobeNumber) ? notBindStr : phobeNumber);
    String email = getAccount().info().getEmail();
    emailText.setText(TextUtils.isEmpty(email) ? notBindStr : email);

    // The expenses note appears only for paying users on a recurring plan; the plan name maps
    // PLUS, PREMIUM and PRO to their labels and any other level to basic.
    if (getAccount().info().isPayingUser() && ((AccountInfo3) getAccount().info()).isPremiumRecurring()) {
      expensesText.setText(getString(R.string.expunge_user_expenses_desc, getAccount().info().getServiceLevel() == ServiceLevel.PLUS ?
          getString(R.string.plus) : (getAccount().info().getServiceLevel() == ServiceLevel.PREMIUM ?
          getString(R.string.premium) : (getAccount().info().getServiceLevel() == ServiceLevel.PRO ? getString(R.string.pro) : getString(R.string.basic)))));
      expensesText.setVisibility(View.VISIBLE);
    } else {
      expensesText.setVisibility(View.GONE);
    }
    // The balance is hidden when the wallet has no balance info; otherwise it shows the total text
    // followed by the coin label, so a total of 120 reads as 120 plus that label.
    if (WalletManager.getInstance().getBalanceInfo() == null) {
      balanceText.setVisibility(View.GONE);
    } else {
      balanceText.setVisibility(View.VISIBLE);
      balanceText.setText(WalletManager.getInstance().getTotalBalanceText() + getString(R.string.ever_coin));
    }
    return mainView;
  }

  /**
   * Recolors the standard alert views after the base styling: button2 (negative) grey, and button1
   * (positive) and the message orange.
   */
  private class ButtonColorDialogBuilder extends ENAlertDialogBuilder {

    public ButtonColorDialogBuilder(Context context) {
      super(context);
    }

    @Override
    protected void applyDialogStyle(AlertDialog ad) {
      super.applyDialogStyle(ad);
      // Any failure while looking up colors or views is swallowed, leaving the base style in
      // place.
      try {
        int primaryColor = ContextCompat.getColor(getContext(), R.color.sunset_orange);
        int secondaryColor = ContextCompat.getColor(getContext(), R.color.en_text_grey);
        View btNo = ad.findViewById(android.R.id.button2);
        if (btNo instanceof Button) {
          Button alertBtn = (Button) btNo;
          alertBtn.setTextColor(secondaryColor);
        }
        View btYes = ad.findViewById(android.R.id.button1);
        if (btYes instanceof Button) {
          Button alertBtn = (Button) btYes;
          alertBtn.setTextColor(primaryColor);
        }
        View msg = ad.findViewById(android.R.id.message);
        if (msg instanceof TextView) {
          TextView msgTxt = (TextView) msg;
          msgTxt.setTextColor(primaryColor);
        }
      } catch (Exception e) {
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 1005 is the phone verification started in onClick; its result replaces expungeParam
    // with the returned one-time-password parameter.
    if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        expungeParam = (IdentityOtpParam) data
            .getSerializableExtra("one_time_password_param_extra");
        // Without a session id the flow stops at error dialog 8.
        if (expungeParam == null || expungeParam.getOtpParam() == null || TextUtils
            .isEmpty(expungeParam.getOtpParam().getSessionId())) {
          betterShowDialog(8, R.string.expunge_user_auth_issue);
        } else {
          confirmDeleteAccount();
        }

      }
    } else {

      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.tv_expunge_user) {
      Tracker2.trackEvent("delete_account", "delete_account_info_click", " ", null);
      // A stored session id means the phone was already verified, so later taps skip the
      // verification screen; users with no phone number go straight to confirmation.
      boolean hasOtpSession = expungeParam != null && expungeParam.getOtpParam() != null && !TextUtils.isEmpty(expungeParam.getOtpParam().getSessionId());
      if (!TextUtils.isEmpty(getAccount().info().getPhoneNumber()) && !hasOtpSession) {
        Intent i = new Intent(getContext(), VerifyBindedPhoneActivity.class);
        startActivityForResult(i, 1005);
      } else {
        confirmDeleteAccount();
      }
    } else {
      super.onClick(view);
    }
  }

  /**
   * Paying users always get confirmation dialog 10, worded by whether the plan recurs, and its
   * delete button rechecks the balance; others with a positive balance get dialog 12, and only the
   * rest are deleted at once.
   */
  private void confirmDeleteAccount() {
    if (getAccount().info().isPayingUser()) {
      Tracker2.trackEvent("delete_account",
          "delete_account_ensure_show", " ", null);
      if (((AccountInfo3) getAccount().info()).isPremiumRecurring()) {
        betterShowDialog(10, R.string.expunge_user_recurring_paying_status);
      } else {
        betterShowDialog(10, R.string.expunge_user_one_time_paying_status);
      }
      return;
    }

    if (WalletManager.getInstance().getBalanceInfo() != null && WalletManager.getInstance().getTotalBalance() > 0) {
      betterShowDialog(12);
      return;
    }
    if (presenter != null) {
      ((VerifyUserInfoPresenter) presenter).expungeAccount();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mActivity != null) {
      // Pairs with the registration in onResume, so the receiver is live only while the fragment
      // is resumed.
      mActivity.unregisterReceiver(logoutReceiver);
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    Tracker2.trackEvent("delete_account", "delete_account_info_show",
        " ",
        null);
    if (mActivity != null) {
      mActivity.registerReceiver(logoutReceiver, logoutFilter);
    }
  }
}
