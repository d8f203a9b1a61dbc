/*
 * Lets the user top up the wallet balance. On create it requests the list of deposit tiers from
 * the account's service URL, and populateAmountGrid lays out up to six tier cards. Purchase
 * creates an order for the selected tier, and requestRecharge hands that order's pay info to
 * WeChat or Alipay. selectedIndex ties the grid to the purchase click, and depositData must hold
 * the tier reply before a purchase does anything. Payment results arrive through the
 * PaymentCallback methods once the activity registers itself on purchase. On success it refreshes
 * balances and, unless KEEP_STAY was set, returns RESULT_OK to the caller.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import display.DisplayUtils;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.Global;
import com.evernote.util.LocaleHelper;
import com.google.gson.Gson;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;
import com.obnevio.wallet.request.reply.model.BalanceDeposite;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;

import app.http.UserAgentInterceptor;
import app.wallet.PayType;
import httpclient.HttpClient;
import net.jalvovia.RequestBuilderWithBody;
import tracking.PageTracker;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletRechargeActivity extends EvernoteFragmentActivity implements View.OnClickListener, WalletOrderManager.PaymentCallback,
        CompoundButton.OnCheckedChangeListener, WalletManager.BalanceListener {

    private GridLayout amountGrid;

    /**
     * Indexes both the grid children and depositData.balanceDeposites. The two line up because
     * cards are added in list order and spaces only after them. Defaults to 0, so the first tier
     * is used when no card is default-selected.
     */
    int selectedIndex;
    /**
     * When true, a successful payment leaves the screen open instead of finishing with RESULT_OK.
     */
    private boolean keepStay;

    private RadioButton wechatRadio;
    private RadioButton alipayRadio;

    /**
     * Ten dp converted to pixels, applied on all four sides of each card but not to Space
     * placeholders.
     */
    private int itemMargin;
    private int retryCount;
    private TextView purchaseButton;
    LoadBalanceDepositeDataReply depositData;
    private TextView agreementTips;
    private CheckBox agreementCheckBox;
    private TextView currentBalanceText;
    /**
     * Drops trailing zeros and keeps at most two decimals: 1050 cents prints as "10.5" and 1000
     * cents as "10".
     */
    private final DecimalFormat priceFormat = new DecimalFormat("#.##");
    private String promoCode;
    /**
     * Static, so the iOS tip is shown at most once per process, not once per activity instance.
     */
    private static boolean hasShownIosTip;

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_recharge_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promoCode = getIntent().getStringExtra("PROMO_CODE");
        keepStay = getIntent().getBooleanExtra("KEEP_STAY", false);
        currentBalanceText = findViewById(R.id.current_balance);
        // The text may still be absent here; onBalanceChanged overwrites it once balances load.
        currentBalanceText.setText(WalletManager.Holder.INSTANCE.getNonITunesBalanceText());
        WalletManager.Holder.INSTANCE.addBalanceListener(this);
        // Balances are fetched only when none are cached; the listener registered above receives
        // the result.
        if (WalletManager.Holder.INSTANCE.getBalanceInfo() == null){
            WalletManager.Holder.INSTANCE.fetchBalances();
        }
        amountGrid = findViewById(R.id.recharge_amount_list);
        // The grid starts at three columns by two rows; populateAmountGrid lowers the row count
        // when there are fewer tiers.
        amountGrid.setColumnCount(3);
        amountGrid.setRowCount(2);
        itemMargin = DisplayUtils.dpToPx(this, 10);
        wechatRadio = findViewById(R.id.payment_cb_wechat);
        alipayRadio = findViewById(R.id.payment_cb_alipay);

        purchaseButton = findViewById(R.id.purchase_btn);
        purchaseButton.setOnClickListener(this);
        // load deposite
        betterShowDialog(828);
        // If reading the account throws, the token stays empty and the request is still sent with
        // that empty header.
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception ex) {
            EvernoteFragmentActivity.LOGGER.error("Got Exception in doPost while building request", ex);
        }
        RequestBuilderWithBody builder = HttpClient.getInstance().get();
        // The locale header is "en" only when the locale is neither Chinese-mainland nor Chinese;
        // otherwise it is "zh".
        boolean isZH = !LocaleHelper.isChineseMainland() && !LocaleHelper.isChinese();
        builder.addHeader("locale", isZH ? "en" : "zh");
        builder.addHeader("auth-token", authToken);
        builder.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        // The promo code parameter is added only when the intent carried a non-empty code.
        if (!TextUtils.isEmpty(promoCode)) {
            builder.addParam("promoCode", promoCode);
        }
        String fullUrl = getAccount().info().getServiceUrl() + "/third/wallet/balances/v1/deposites";
        builder.url(fullUrl);
        // The request is enqueued, so onCreate finishes building the screen before the tiers
        // arrive.
        builder.enqueue(new RechargeBalanceCallback(this));
        agreementCheckBox = findViewById(R.id.cb_agreement);
        agreementTips = findViewById(R.id.agreement_tips);
        // The agreement checkbox gates purchase: unchecking disables the button and shows the
        // tips. Until the first toggle, the button keeps its state from the layout.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    purchaseButton.setEnabled(true);
                    agreementTips.setVisibility(View.GONE);
                } else {
                    purchaseButton.setEnabled(false);
                    agreementTips.setVisibility(View.VISIBLE);
                }
            }
        });
        String agreement = getString(R.string.wallet_terms_of_service);
        String agreementText = getString(R.string.agreement_tips);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(agreementText);
        // Same rule as on the payment screen: the tips string must contain the terms phrase, or
        // the span range starts at -1.
        int position = agreementText.indexOf(agreement);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), position, position + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(WebActivity.createUrlIntent(WalletRechargeActivity.this, Uri.parse("https://www.company.example/new/legal/tos/")));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the terms phrase in the paint's link color with an underline, over the
                // colored span set above.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);
            }
        }, position, position + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheckBox.setText(spannableString);

        findViewById(R.id.close).setOnClickListener(this);
        // Shown only when the previous payment came from an iOS client and the tip has not
        // appeared yet in this process.
        if (!hasShownIosTip && WalletManager.Holder.INSTANCE.getPreviousPayClient() == ClientType.IOS) {
            hasShownIosTip = true;
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.payment_type_tip_title)
                    .setMessage(R.string.payment_type_tip_content)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Tracker2.trackEvent("recharge", "ios_confirm", "click", null);
                        }
                    })
                    .create()
                    .show();
            Tracker2.trackEvent("recharge", "ios_confirm", "show", null);
        }

        PageTracker.getInstance().trackPageView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both registrations so the managers stop calling into this destroyed activity.
        WalletOrderManager.Holder.INSTANCE.setCallback(null);
        WalletManager.Holder.INSTANCE.removeBalanceListener(this);
    }

    /**
     * KEEP_STAY is always false here, so a successful payment finishes the screen and delivers
     * RESULT_OK to the caller under requestCode.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, WalletRechargeActivity.class);
        String promoCode = "";
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra("PROMO_CODE", promoCode);
        }
        intent.putExtra("KEEP_STAY", false);
        activity.startActivityForResult(intent, requestCode);
        Tracker2.trackEvent("recharge", "page", "show", null);
    }

    /**
     * This only restyles the card at the given grid index. It does not change selectedIndex, and it
     * assumes the child at that index is an inflated card, not a Space placeholder.
     */
    final void setItemSelected(boolean selected, int index) {
        View childItem = amountGrid.getChildAt(index);
        View root = childItem.findViewById(R.id.card_root);
        TextView bonus = childItem.findViewById(R.id.bonus);
        TextView priceUnit = childItem.findViewById(R.id.price_unit);
        TextView price = childItem.findViewById(R.id.price);
        TextView productValue = childItem.findViewById(R.id.product_value);
        ImageView selectIcon = childItem.findViewById(R.id.item_selected_icon);
        // Swaps the card background between the selected and normal drawables. The text colors
        // below follow the same flag.
        root.setBackgroundResource(selected ? R.drawable.transcription_item_bg_selected : R.drawable.transcription_item_bg);
        final int color = selected ? Color.parseColor("#FA6104") : getResources().getColor(R.color.gray_33);
        // The bonus view changes only its selected state and keeps its own color handling.
        bonus.setSelected(selected);
        priceUnit.setTextColor(color);
        price.setTextColor(color);
        productValue.setTextColor(selected ? Color.parseColor("#FA6104") : Color.parseColor("#00B548"));
        selectIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPaySucceeded(Order orderFinished) {
        // The refreshed balance reaches the balance text through onBalanceChanged, even when
        // keepStay keeps the screen open.
        WalletManager.Holder.INSTANCE.fetchBalances();
        if (!keepStay) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBalanceChanged(@NonNull String nonITunesBalanceText, String iTunesBalanceText) {
        currentBalanceText.setText(nonITunesBalanceText);
    }

    /**
     * The pay-type code depends on the WeChat radio, but the branch below follows the payType the
     * server returns. Other pay types start nothing.
     */
    public void requestRecharge(String orderNumber) {
        WalletOrderManager.Holder.INSTANCE.requestThirdPartyPay(orderNumber, wechatRadio.isChecked() ? 4 : 1, new WalletOrderManager.OrderInfoCallback() {
            @Override
            public void onOrderCreated(OrderWithPayInfo orderInfoInfo) {
                String payInfo = orderInfoInfo.payInfo;
                PayType payType = orderInfoInfo.order.payType;
                if (payType == PayType.WXPAY_APP) {
                    // For WeChat, the payInfo string is parsed as JSON into PayInfo with Gson and
                    // passed to the order manager together with this activity.
                    PayInfo wxpay = new Gson().fromJson(payInfo, PayInfo.class);
                    WalletOrderManager.Holder.INSTANCE.payWithWechat(WalletRechargeActivity.this, wxpay);
                } else if (payType == PayType.ALIPAY_APP) {
                    try {
                        // For Alipay, payInfo is parsed as a JSON object and run on a separate
                        // thread. Malformed JSON only prints a stack trace, and no payment starts.
                        new Thread(new AlipayPayRunnable(WalletOrderManager.Holder.INSTANCE, WalletRechargeActivity.this, new JSONObject(payInfo))).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onPayPending() {
        // Same limit as the payment screen: polling stops once retryCount reaches 10, and the
        // count rises only when a retry actually runs.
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

    /**
     * Failures get no dialog or message on this screen.
     */
    @Override
    public void onPayFailed() {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only records which payer was picked; the actual choice is read from wechatRadio at pay
        // time.
        if (isChecked) {
            if (compoundButton == wechatRadio) {
                Tracker2.trackEvent("recharge", "payment", "wechat", null);
            } else if (compoundButton == alipayRadio) {
                Tracker2.trackEvent("recharge", "payment", "alipay", null);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final int vid = v.getId();
        if (vid == R.id.close) {
            onBackPressed();
        } else if (vid == R.id.purchase_btn) {
            // The click is tracked even when the guard below then returns without creating an
            // order.
            Tracker2.trackEvent("recharge", "price", "recharge_confirm", null);
            // Ignores the click while tiers are not loaded or selectedIndex is past the list.
            // Example: with 4 tiers, selectedIndex 4 returns here.
            if (depositData == null || depositData.balanceDeposites == null || depositData.balanceDeposites.size() <= selectedIndex) {
                return;
            }
            // The callback must be set before the order is created, or the payment results would
            // not reach this activity.
            WalletOrderManager.Holder.INSTANCE.setCallback(this);
            // Orders the selected tier's product code, with the redemption code taken from the
            // same tier reply.
            WalletOrderManager.Holder.INSTANCE.createOrder(depositData.balanceDeposites.get(selectedIndex).productCode, depositData.redemptionCode, new RechargeOrderCallback(this));
        }
    }

    /**
     * 按充值档位填充网格，每行三项，最多两行，末行不足时用空白占位。
     * @param activity
     * @param data
     */
    static void populateAmountGrid(WalletRechargeActivity activity, List<BalanceDeposite> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        // Rounds the tier count up to whole rows of three, then caps it at six. Example: 4 tiers
        // give 6 slots and 2 rows; 2 tiers give 3 slots and 1 row; 7 tiers are capped at 6, so the
        // seventh is not shown.
        int totalItems = (int) (3 * Math.ceil(data.size() * 1.0f / 3));
        totalItems = Math.min(totalItems, 6);
        int rowCount = totalItems / 3;

        // Below six slots the grid height is set to 120 dp per row; at six the layout's own height
        // is kept.
        if (totalItems != 6) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) activity.amountGrid.getLayoutParams();
            params.height = DisplayUtils.dpToPx(activity, 120) * rowCount;
            activity.amountGrid.setLayoutParams(params);
        }

        activity.amountGrid.setRowCount(rowCount);
        for (int i = 0; i < totalItems; i++) {
            BalanceDeposite cardValue = null;
            if (i < data.size()) {
                cardValue = data.get(i);
            }
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Zero size with weight 1 on both axes makes every cell share the grid's space
            // equally.
            lp.width = 0;
            lp.height = 0;
            lp.columnSpec = GridLayout.spec(i % 3, 1.0f);
            lp.rowSpec = GridLayout.spec(i / 3, 1.0f);
            // Only slots past the end of the list reach this branch; the Space keeps the last
            // row's columns aligned.
            if (cardValue == null) {
                Space space = new Space(activity);
                activity.amountGrid.addView(space, lp);
            } else {
                lp.setMargins(activity.itemMargin, activity.itemMargin, activity.itemMargin, activity.itemMargin);
                View childItem = View.inflate(activity, R.layout.recharge_product_item, null);
                TextView everCoin = childItem.findViewById(R.id.product_value);
                TextView price = childItem.findViewById(R.id.price);
                TextView bonus = childItem.findViewById(R.id.bonus);
                if (TextUtils.isEmpty(cardValue.everCoinDisplay)) {
                    // With no display text, the coin value is shown as productValue in cents
                    // divided by 100 plus the balance unit. For example, 1050 becomes "10.5". The
                    // unit is left out while balance info is not loaded yet.
                    everCoin.setText(activity.priceFormat.format(cardValue.productValue / 100.0f).concat(WalletManager.Holder.INSTANCE.getBalanceInfo() == null ? "" : "\n".concat(WalletManager.Holder.INSTANCE.getBalanceInfo().balanceUnit)));
                } else {
                    everCoin.setText(cardValue.everCoinDisplay);
                }
                // unitPrice is also in cents: 1990 shows as 19.9 after the currency prefix.
                price.setText("\uffe5" + activity.priceFormat.format(cardValue.unitPrice / 100.0f));
                // The bonus label appears only for tiers that have a promotion name.
                if (TextUtils.isEmpty(cardValue.promotionName)) {
                    bonus.setVisibility(View.GONE);
                } else {
                    bonus.setVisibility(View.VISIBLE);
                    bonus.setText(cardValue.promotionName);
                }
                activity.amountGrid.addView(childItem, lp);
                // If several tiers are default-selected, each one is highlighted and the last one
                // becomes selectedIndex.
                if (cardValue.defaultSelected) {
                    activity.setItemSelected(true, i);
                    activity.selectedIndex = i;
                }
                // Copied to a final local so the listener gets this card's index.
                final int idx = i;
                childItem.setOnClickListener(new RechargePriceClickListener(activity, idx));
            }
        }
    }
}
