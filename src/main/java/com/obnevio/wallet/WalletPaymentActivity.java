/*
 * Runs checkout for one product named in the launching intent: on create it requests an order for
 * that product, then lets the user pay from the wallet balance or through a third-party payer
 * picked with radio buttons. The order callback and the balance listener both set
 * hasEnoughBalance. That flag decides the pay button's label, and whether a purchase with the
 * credit radio pays from balance or opens the recharge screen. The activity becomes the order
 * manager's payment callback only when purchase is clicked, and onDestroy clears that callback and
 * the balance listener. A pending payment is polled again after a second until retryCount reaches
 * 10.
 */
package com.obnevio.wallet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.reply.model.Order;

import app.wallet.OrderFormatter;
import tracking.PageTracker;

public class WalletPaymentActivity extends EvernoteFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, WalletOrderManager.PaymentCallback, WalletManager.BalanceListener {

    // common part
    private String productCode;
    private String productName;

    private CheckBox agreementCheckBox;
    TextView purchaseButton;
    TextView agreementTips;
    private TextView originalPrice;
    private TextView balanceText;
    private TextView originalPriceCurrency;
    /**
     * Set only by the order callback started in onCreate. onClick, onBalanceChanged and
     * onActivityResult read its order number and charged price, so they expect the order to have
     * arrived.
     */
    private Order order;
    /**
     * Recomputed both when the order arrives and on every balance change, so it follows whichever
     * of the two came last.
     */
    private boolean hasEnoughBalance;
    private TextView realPriceAmount;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Pairs the password screen started from onClick with the result handled in onActivityResult.
     */
    private static final int REQUEST_PASSWORD_CHECK = 1;

    private RadioButton creditRadio;
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;
    /**
     * Only ever incremented, so the limit of 10 status retries covers the whole life of this
     * activity, not one payment attempt.
     */
    private int retryCount;

    @SuppressLint("SetTextI18n")
    private void updatePayButtonText() {
        if (hasEnoughBalance) {
            purchaseButton.setText(R.string.pay_by_balance);
        } else {
            purchaseButton.setText(R.string.insufficient_fund);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_payment_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extra keys must match what the launching code puts into the intent; a missing
        // extra leaves the field null.
        productCode = getIntent().getStringExtra("production_code");
        productName = getIntent().getStringExtra("production_name");
        final TextView sku = findViewById(R.id.product_name);
        sku.setText("\u300c" + productName + "\u300d");
        balanceText = findViewById(R.id.balance);
        // The balance is written here only when both the text and the balance info are already
        // loaded; otherwise the layout's default stays until onBalanceChanged fires.
        if (WalletManager.Holder.INSTANCE.getNonITunesBalanceText() != null && WalletManager.Holder.INSTANCE.getBalanceInfo() != null) {
            balanceText.setText(WalletManager.Holder.INSTANCE.getNonITunesBalanceText() + " " + getString(R.string.ever_coin));
        }

        agreementCheckBox = findViewById(R.id.cb_agreement);
        agreementTips = findViewById(R.id.agreement_tips);
        purchaseButton = findViewById(R.id.purchase_btn);
        purchaseButton.setOnClickListener(this);
        agreementCheckBox.setOnCheckedChangeListener(new PaymentCheckedListener(this));

        String agreement = getString(R.string.wallet_terms_of_service);
        String agreementText = getString(R.string.agreement_tips);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(agreementText);
        // The tips string must contain the terms phrase. indexOf returns -1 otherwise, and setSpan
        // would reject that range. Both spans below cover the same start and end.
        int position = agreementText.indexOf(agreement);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), position, position + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without a link movement method the clickable span would not receive taps on the checkbox
        // text.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        spannableString.setSpan(new TosClickableSpan(this), position, position + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheckBox.setText(spannableString);

        originalPrice = findViewById(R.id.original_price);
        // The struck-through original price is only made visible when the order is discounted.
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        findViewById(R.id.close).setOnClickListener(this);

        creditRadio = findViewById(R.id.payment_cb_credit);
        wechatRadio = findViewById(R.id.payment_cb_wechat);
        alipayRadio = findViewById(R.id.payment_cb_alipay);

        creditRadio.setOnCheckedChangeListener(this);
        wechatRadio.setOnCheckedChangeListener(this);
        alipayRadio.setOnCheckedChangeListener(this);

        realPriceAmount = findViewById(R.id.real_price_amount);
        originalPriceCurrency = findViewById(R.id.original_price_currency);
        originalPriceCurrency.setPaintFlags(originalPriceCurrency.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        PageTracker.getInstance().trackPageView();
        // The order arrives asynchronously, so the price views stay empty until onOrderCreated
        // runs.
        WalletOrderManager.Holder.INSTANCE.createOrder(productCode, "", new WalletOrderManager.OrderCallback() {

            @Override
            public void onOrderCreated(OrderResult result) {
                order = result.order;
                // Strictly greater, so a balance exactly equal to the charged price counts as
                // insufficient, as is a balance not loaded yet. Both values are compared in cents.
                hasEnoughBalance = WalletManager.Holder.INSTANCE.getBalanceInfo() != null && WalletManager.Holder.INSTANCE.getBalanceInfo().nonITunesBalanceInCents > order.chargedPrice;
                updatePayButtonText();

                realPriceAmount.setText(OrderFormatter.formatAmount(result.order.chargedPrice));
                // Example: with total 1000 and charged 800, the charged amount is shown and 1000
                // appears struck through; when both are equal, the original price row is hidden.
                if (result.order.chargedPrice == result.order.totalPrice) {
                    originalPrice.setVisibility(View.GONE);
                    originalPriceCurrency.setVisibility(View.GONE);
                } else {
                    originalPrice.setVisibility(View.VISIBLE);
                    originalPriceCurrency.setVisibility(View.VISIBLE);
                    originalPrice.setText(OrderFormatter.formatAmount(result.order.totalPrice));
                }
            }

            @Override
            public void onError() {

            }
        });
        // Registered after the order request, and removed again in onDestroy.
        WalletManager.Holder.INSTANCE.addBalanceListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching both listeners stops the managers from calling into a destroyed activity. The
        // fetches then refresh wallet state for whatever screen comes next.
        WalletOrderManager.Holder.INSTANCE.setCallback(null);
        WalletManager.Holder.INSTANCE.removeBalanceListener(this);
        WalletManager.Holder.INSTANCE.fetchBalances();
        WalletManager.Holder.INSTANCE.fetchAvailableTime();
    }

    @Override
    public void onClick(final View v) {
        final int vid = v.getId();
        if (vid == R.id.close) {
            onBackPressed();
        } else if (vid == R.id.purchase_btn) {
            // The callback is registered here, on click, so payment results only reach this
            // activity after a purchase attempt.
            WalletOrderManager.Holder.INSTANCE.setCallback(this);
            if (creditRadio.isChecked()) {
                // Disabling for three seconds blocks repeated taps. onResume and onBalanceChanged
                // can re-enable the button earlier.
                purchaseButton.setEnabled(false);
                purchaseButton.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        purchaseButton.setEnabled(true);
                    }
                }, 3000L);
                if (hasEnoughBalance) {
                    // 用余额支付
                    Boolean enabled = WalletManager.Holder.INSTANCE.isTradePasscodeEnabled();
                    // An unknown (null) passcode state is treated as disabled, and the payment
                    // goes ahead without verification.
                    if (enabled == null || !enabled) {
                        WalletOrderManager.Holder.INSTANCE.payWithBalance(order.orderNumber);
                    } else {
                        final String orderNumber = order.orderNumber;
                        Intent intent = new Intent(this, WalletPasswordVerificationActivity.class);
                        intent.putExtra("ORDER_NUMBER", orderNumber);
                        startActivityForResult(intent, REQUEST_PASSWORD_CHECK);
                    }
                } else {
                    // With too little balance the user is sent to recharge. A later balance change
                    // recomputes hasEnoughBalance through onBalanceChanged.
                    WalletRechargeActivity.launch(this, 2);
                }
            } else {
                String orderNumber = order.orderNumber;
                // Any choice other than the credit and WeChat radios, including Alipay, passes the
                // second pay-type code.
                WalletOrderManager.Holder.INSTANCE.requestThirdPartyPay(orderNumber, wechatRadio.isChecked() ? 4 : 1, new WalletPayCallback(this));
            }
            Tracker2.trackEvent("payment", "confirm", "click", null);
        }
    }

    @Override
    public void onPayFailed() {
        // Offers a support web page or a cancel; either button dismisses the dialog first.
        new ENAlertDialogBuilder(this)
                .setMessage(R.string.wallet_pay_failed_content)
                .setPositiveButton(R.string.wallet_pay_failed_contact_service, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(WebActivity.createUrlIntent(WalletPaymentActivity.this, Uri.parse("https://support.company.example/im_client/")));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onPayPending() {
        // Each pending reply schedules one status retry a second later. The count rises when the
        // retry runs, not when it is scheduled.
        if (retryCount >= 10) {
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WalletOrderManager.Holder.INSTANCE.retryOrderStatus();
                retryCount++;
            }
        }, 1000L);
    }

    @Override
    public void onPaySucceeded(Order orderFinished) {
        // Finishes before the refresh and toast; the toast helper takes only a resource, so it
        // does not depend on this activity staying alive.
        finish();
        WalletManager.Holder.INSTANCE.fetchAvailableTime();
        ToastUtils.makeResourceToast(R.string.pay_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBalanceChanged(@NonNull String nonITunesBalanceText, String iTunesBalanceText) {
        balanceText.setText(nonITunesBalanceText.concat(getString(R.string.ever_coin)));
        // Uses the same strict comparison as the order callback, against the current order's
        // charged price.
        hasEnoughBalance = WalletManager.Holder.INSTANCE.getBalanceInfo().nonITunesBalanceInCents > order.chargedPrice;
        updatePayButtonText();
        // Re-enables the button, which ends the three-second purchase lock early.
        purchaseButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful password check pays; a cancelled or failed check leaves the order
        // unpaid.
        if (requestCode == REQUEST_PASSWORD_CHECK && resultCode == RESULT_OK) {
            WalletOrderManager.Holder.INSTANCE.payWithBalance(order.orderNumber);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unchecked events from the radio group are ignored, so each switch is handled once, by
        // the newly checked button.
        if (isChecked && compoundButton == creditRadio) {
            updatePayButtonText();
            Tracker2.trackEvent("payment", "method", "balance", null);
        } else if (isChecked && (compoundButton == wechatRadio || compoundButton == alipayRadio)) {
            purchaseButton.setText(R.string.confirm_purchase);
            Tracker2.trackEvent("payment", "method", compoundButton == wechatRadio ? "wechat" : "alipay", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button when returning from the password or recharge screen, even inside
        // the three-second lock.
        purchaseButton.setEnabled(true);
    }

}
