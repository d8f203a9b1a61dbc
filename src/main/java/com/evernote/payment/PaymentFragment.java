/*
 * Runs a subscription checkout screen. onCreateView binds the views, colors them by the service
 * level passed in the arguments and starts a pricing fetch through PaymentDataRequest; bindOrder
 * turns a pricing JSON object into the shared PaymentPricingInfo held in order. The plan tiles,
 * the auto-renew checkbox and the two payment-method radios then change the tier and recurring
 * state on order, and refreshOrderState recomputes prices before the price views are redrawn. The
 * pay button picks one PaymentManager start call and shows dialog 828, which each paymentCallback
 * outcome removes. On success the fragment is replaced by PaymentFinishFragment carrying the order
 * details.
 */
package com.evernote.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account.ServiceLevel;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;

import org.json.JSONObject;

public class PaymentFragment extends EvernoteFragment {

    /**
     * Created in onCreateView with the offer code from the arguments; its getDisplayData call
     * starts the pricing fetch.
     */
    PaymentDataRequest paymentPresenter;
    /**
     * Null until bindOrder receives a non-empty JSON object. Most methods return early or skip
     * their work while it is null, but updateDiscountTips, updateFinalTip and updateMonthlyPrices
     * dereference it directly and need it set.
     */
    PaymentPricingInfo order;

    /**
     * Its checked state selects the recurring variant of each start call in pay() and the Premium
     * call when nothing remains to be paid.
     */
    CheckBox recurringCheckBox;
    private RelativeLayout paymentContainer;

    private TextView yearDiscountText;
    private TextView monthDiscountText;
    private TextView monthlyPriceYearText;
    private TextView monthlyPriceMonthText;
    private TextView finalOrderText;
    private TextView finalOrderExplainText;
    private Button payButton;
    private View skuByMonthView;

    private View skuByYearView;
    private View rootView;

    private RadioButton alipayRadio;
    private RadioButton weChatRadio;
    private View needPayLayout;

    private TextView finalTipText;
    private TextView noNeedPayTipText;

    /**
     * The stub is found in the host activity's layout, not in rootView. errorView keeps the
     * inflated view so that later errors reuse it, because a ViewStub can be inflated only once.
     */
    private View errorView;
    private ViewStub errorViewStub;

    private PluralFormatter priceFormatter;

    private ServiceLevel serviceLevel;
    private RelativeLayout recurringLayout;

    private LinearLayout unsupportContainer;
    private TextView unsupportDescText;

    /**
     * Static entry point for other classes in this package. It stores the description resource and
     * redraws the checkbox text, appending the unsupported-method tip when an order exists.
     */
    static void setRecurringDescriptionAndRefresh(PaymentFragment fragment,
                                                  int descriptionResId) {
        fragment.recurringDescriptionResId = descriptionResId;
        fragment.updateRecurringText(false);
    }

    /**
     * One callback is passed to every PaymentManager start call in pay(). Each of its three
     * outcomes dismisses the dialog 828 that pay() shows, so any new outcome handler must dismiss
     * it as well.
     */
    PaymentListener paymentCallback = new PaymentListener() {
        @Override
        public void onCancel() {
            ToastUtils.showResourceAtGravity(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0);
            mActivity.betterRemoveDialog(828);
        }

        @Override
        public void onSuccess(PaymentResult result) {
            // Requires the host to be a PaymentActivity. The tier put into the bundle comes from
            // the current order, not from the result.
            PaymentActivity activity = (PaymentActivity) PaymentFragment.this.mActivity;
            ServiceLevel tier = order.tier;
            Fragment targetFragment = new PaymentFinishFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("SERVICE_LEVEL", tier);
            bundle.putString("ORDER_NUMBER", result.getOrderId());
            // A Chinese locale picks the Chinese plan name; any other locale picks the English
            // one.
            if (result.getName() != null && ChinaNetworkUtil.isChineseLocale(activity.getResources().getConfiguration().locale)) {
                bundle.putString("COMBO_NAME", result.getName().getCn());
            } else {
                bundle.putString("COMBO_NAME", result.getName().getEn());
            }
            // Joins the debit and the period unit with a slash. For example, a debit of 98 with
            // period MONTHLY gives 98/ followed by the month string.
            bundle.putString("COMBO_PRICE", result.getOrderDebit() + "/" + getPriceUnit(result.getPeriod()));
            bundle.putString("TOTAL_PRICE", result.getOrderTotal());
            bundle.putBoolean("RECURRING", result.getIsRecurring());
            targetFragment.setArguments(bundle);
            FragmentManager manager = activity.getSupportFragmentManager();
            // Replacing the fragment in fragment_container ends the checkout screen; the progress
            // dialog is removed afterwards through mActivity.
            manager.beginTransaction().replace(R.id.fragment_container, targetFragment).commit();
            mActivity.betterRemoveDialog(828);
        }


        // A period starting with MONTHLY maps to the month string, any other non-null period maps
        // to the year string, and null gives an empty string. In the null case COMBO_PRICE ends
        // with a bare slash.
        private String getPriceUnit(String period) {
            String priceUnit = "";
            if (null != period) {
                if (period.startsWith("MONTHLY")) {
                    priceUnit = mActivity.getString(R.string.yx_payment_month);
                } else {
                    priceUnit = mActivity.getString(R.string.yx_payment_year);
                }
            }
            return priceUnit;
        }

        @Override
        public void onError(String code, String msg) {
            if (code.equals("1001")) {
                ToastUtils.showResourceAtGravity(R.string.yx_payment_wechat_not_installed, Toast.LENGTH_LONG, 0);
                Tracker2.trackEvent("payment", "pay_fail_wechatNotExist", "android", null);
            } else if (code.equals("1005")) {
                ToastUtils.showShortResource(R.string.yx_payment_alipay_not_installed);
            } else if (code.equals("6001")) {
                ToastUtils.showResourceAtGravity(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0);
            } else if (code.equals("1006")) {
                // Skipped when the fragment has no host activity; runOnUiThread moves the view
                // work onto the main thread.
                if (PaymentFragment.this.getHostActivity() != null) {
                    PaymentFragment.this.getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getParent is non-null only until the stub is inflated. So inflation
                            // happens at most once, and later errors just make the stored
                            // errorView visible again.
                            if (errorViewStub != null && errorViewStub.getParent() != null) {
                                errorView = errorViewStub.inflate();
                            }
                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                                errorView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        getHostActivity().finish();
                                    }
                                });
                                // Refresh hides the error view and reruns the whole pay flow,
                                // which shows dialog 828 again and starts a new payment.
                                errorView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        errorView.setVisibility(View.GONE);
                                        pay();
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (code.equals("1007")) {
                if (PaymentFragment.this.getHostActivity() != null) {
                    PaymentFragment.this.getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorViewStub != null && errorViewStub.getParent() != null) {
                                errorView = errorViewStub.inflate();
                            }
                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                                errorView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        getHostActivity().finish();
                                    }
                                });
                                errorView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        errorView.setVisibility(View.GONE);

                                        // Unlike the 1006 case, retry here queries the existing
                                        // order instead of paying again. The query is chosen by
                                        // whichever payment-method radio is checked at click time.
                                        if (alipayRadio.isChecked()) {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderByPayType();
                                        } else {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderDefault();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                ToastUtils.showResourceAtGravity(R.string.yx_payment_failed, Toast.LENGTH_LONG, 0);
            }
            // Runs after every branch, including 1006 and 1007, whose view work was only posted to
            // the UI thread.
            mActivity.betterRemoveDialog(828);
        }
    };

    /**
     * With no order it returns before any dialog appears. With a remaining charge, the method
     * radio and the checkbox together pick one of four start calls. With nothing left to pay, the
     * checkbox alone picks between startAlipayPremium and startPaymentSubscribe, whichever radio
     * is checked.
     */
    private void pay() {
        if (null == order) {
            return;
        }
        mActivity.betterShowDialog(828);
        String sku = order.getSkuForSelection();
        if (order.hasRemainingCharge()) {
            if (alipayRadio.isChecked()) {
                if (recurringCheckBox.isChecked()) {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).startAlipayPremium(mActivity,
                            sku, true, paymentCallback);
                } else {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).startAlipayContract(mActivity,
                            sku, true, paymentCallback);
                }
            } else {
                if (recurringCheckBox.isChecked()) {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payByWeChatPremium(mActivity,
                            sku, true, paymentCallback);
                } else {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payByWeChat(mActivity,
                            sku, true, paymentCallback);
                }

            }
            // Logged right after the start call returns, not when payment succeeds; the no-charge
            // path logs click_confirm_order instead.
            Tracker2.trackEvent("payment", "click_confirm_payment", "android", null);
        } else {
            if (recurringCheckBox.isChecked()) {
                PaymentManager.getInstance(getAccount().getAccountInfo()).startAlipayPremium(mActivity,
                        sku, true, paymentCallback);
            } else {
                PaymentManager.getInstance(getAccount().getAccountInfo()).startPaymentSubscribe(mActivity,
                        sku, paymentCallback);
            }
            Tracker2.trackEvent("payment", "click_confirm_order", "android", null);
        }
    }

    /**
     * Selects tier 1 on the order and restyles the plan tiles. When WeChat is checked but does not
     * support both periods, the recurring state is forced. It is checked with the WeChat
     * description if the incentive is on, unchecked with the Alipay description if direct pay is
     * supported, and otherwise prices are refreshed with false.
     */
    private void selectMonthlyPlan() {
        if (null != order) {
            order.setSelectedTier(1);
            if (weChatRadio.isChecked()) {
                if (!order.isWxMonthlySupported()
                        || !order.isWxYearlySupported()) {
                    if (order.isWechatIncentiveEnabled()) {
                        // setChecked fires the checkbox's change listener only if the checked
                        // state actually changes.
                        recurringCheckBox.setChecked(true);
                        setRecurringDescription(R.string.yx_wechat_pay_recurring_description);
                    } else if (order.isDirectPaySupported()) {
                        recurringCheckBox.setChecked(false);
                        setRecurringDescription(R.string.yx_alipay_recurring_description);
                    } else {
                        refreshOrderState(false);
                    }
                }
            }
            // Runs even when no branch above applied, so the unsupported tip follows the current
            // order after every plan switch.
            updateRecurringText(false);
        }

        // PREMIUM marks the chosen tile as selected and PLUS marks it as activated, clearing both
        // flags on the other tile. Other service levels leave the tiles untouched. This part runs
        // even with no order, as it does from onCreateView.
        if (serviceLevel == ServiceLevel.PREMIUM) {
            skuByMonthView.setSelected(true);
            skuByMonthView.setActivated(false);
            skuByYearView.setSelected(false);
            skuByYearView.setActivated(false);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            skuByMonthView.setSelected(false);
            skuByMonthView.setActivated(true);
            skuByYearView.setSelected(false);
            skuByYearView.setActivated(false);
        }
    }

    boolean recurringPending;

    /**
     * For recurring, when exactly one method supports it and that method's radio is unchecked, the
     * radio is checked and no refresh happens here. Otherwise prices are refreshed as recurring.
     * Non-recurring refreshes with false, and with no order the refresh returns at once. The tip
     * is hidden exactly when recurring is false.
     */
    final void updateRecurringSelection(final boolean recurring) {
        if (recurring) {
            if (order != null) {
                if (order.isWechatIncentiveEnabled()
                        && !order.isDirectPaySupported()
                        && !weChatRadio.isChecked()) {
                    weChatRadio.setChecked(true);
                } else if (!order.isWechatIncentiveEnabled()
                        && order.isDirectPaySupported()
                        && !alipayRadio.isChecked()) {
                    alipayRadio.setChecked(true);
                } else {
                    refreshOrderState(true);
                }
            } else {
                refreshOrderState(false);
            }
        } else {
            refreshOrderState(false);
        }
        updateRecurringText(!recurring);
    }

    public boolean isRecurringChecked() {
        return recurringCheckBox.isChecked();
    }

    public void refreshRecurringText() {
        updateRecurringText(false);
    }

    /**
     * Needs a non-null order. Each discount label is hidden when its text is null or empty and
     * shown with that text otherwise; for example, an empty month discount hides monthDiscountText
     * only.
     */
    void updateDiscountTips() {
        if (TextUtils.isEmpty(order.yearDiscountText)) {
            yearDiscountText.setVisibility(View.GONE);
        } else {
            yearDiscountText.setVisibility(View.VISIBLE);
            yearDiscountText.setText(order.yearDiscountText);
        }
        if (TextUtils.isEmpty(order.monthDiscountText)) {
            monthDiscountText.setVisibility(View.GONE);
        } else {
            monthDiscountText.setVisibility(View.VISIBLE);
            monthDiscountText.setText(order.monthDiscountText);
        }
    }

    /**
     * Needs a non-null order, and nothing changes when the description is empty. With a remaining
     * charge it shows the pay layout and the tip with the confirm-payment label. With no charge it
     * shows the no-pay tip with the confirm-no-payment label.
     */
    void updateFinalTip() {

        if (!TextUtils.isEmpty(order.description)) {

            if (order.hasRemainingCharge()) {
                needPayLayout.setVisibility(View.VISIBLE);
                noNeedPayTipText.setVisibility(View.GONE);
                finalTipText.setText(order.description);
                payButton.setText(R.string.yx_confirm_payment);
            } else {
                needPayLayout.setVisibility(View.GONE);
                noNeedPayTipText.setVisibility(View.VISIBLE);
                noNeedPayTipText.setText(order.description);
                payButton.setText(R.string.yx_confirm_no_payment);
            }
        }
    }

    /**
     * Starts as the Alipay description. It is swapped by the WeChat-only branches of the plan
     * selectors or by the static setter, and is read on every text redraw.
     */
    private int recurringDescriptionResId = R.string.yx_alipay_recurring_description;

    private void setRecurringDescription(int stringResId) {
        recurringDescriptionResId = stringResId;
        updateRecurringText(false);
    }

    /**
     * Rebuilds the text from the stored resource each time, so the tip is never appended twice.
     * The unsupported message is added only when the tip is wanted and an order exists.
     */
    private void updateRecurringText(boolean hideTip) {
        String text = getResources().getString(recurringDescriptionResId);
        if (!hideTip && order != null) {
            text = text.concat(order.getUnsupportedMessage());
        }
        recurringCheckBox.setText(text);
    }

    /**
     * A primary selection uses the yearly template with primaryRealPrice; otherwise the monthly
     * template is used with secondaryRealPrice. An empty price leaves the previous text on screen.
     */
    private void updatePriceDisplay() {
        if (order == null) {
            return;
        }
        int priceTipTemplate;
        String priceNumber;
        if (order.isPrimarySelected()) {
            priceTipTemplate = R.string.yx_payment_yearly_price;
            priceNumber = order.primaryRealPrice;
        } else {
            priceTipTemplate = R.string.yx_payment_monthly_price;
            priceNumber = order.secondaryRealPrice;
        }
        if (!StringUtils.isEmpty(priceNumber)) {
            finalOrderText.setText(priceFormatter.format(priceTipTemplate, "N", order.isPrimarySelected() ? order.primaryRealPrice : order.secondaryRealPrice));
        }
        // For the primary selection, a monthlyPrice of 12 produces an opening parenthesis, 12, an
        // asterisk, the twelve-month string and a closing parenthesis; otherwise the explanation
        // is hidden.
        if (order.isPrimarySelected()) {
            finalOrderExplainText.setVisibility(View.VISIBLE);
            finalOrderExplainText.setText(new StringBuilder().append("(")
                    .append(order.monthlyPrice)
                    .append("*")
                    .append(getString(R.string.yx_payment_twelve_month))
                    .append(")").toString());
        } else {
            finalOrderExplainText.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a non-null order. Both tiles use the monthly template: monthlyPriceYearText shows
     * monthlyPrice and monthlyPriceMonthText shows secondaryPrice. An empty value keeps that
     * tile's previous text.
     */
    private void updateMonthlyPrices() {
        if (!StringUtils.isEmpty(order.monthlyPrice)) {
            monthlyPriceYearText.setText(priceFormatter.format(
                    R.string.yx_payment_monthly_price, "N", order.monthlyPrice));
        }
        if (!StringUtils.isEmpty(order.secondaryPrice)) {
            monthlyPriceMonthText.setText(priceFormatter.format(
                    R.string.yx_payment_monthly_price, "N", order.secondaryPrice));
        }
    }

    /**
     * The flag goes straight to setYearly. Callers pass the recurring choice, and bindOrder passes
     * order.alipayRecurring. The order's values are recomputed first and the price views are
     * redrawn last, so the views read fresh numbers. Does nothing without an order.
     */
    final void refreshOrderState(boolean isMonthly) {
        if (order == null) {
            return;
        }
        order.setYearly(isMonthly);
        order.computePrices();
        order.loadDiscounts();
        order.updateDescription();
        updateMonthlyPrices();
        updatePriceDisplay();
    }

    /**
     * Mirrors selectMonthlyPlan with tier 0. onCreateView calls it before any order exists, so at
     * that point only the tile styling takes effect.
     */
    private void selectYearlyPlan() {
        if (null != order) {
            order.setSelectedTier(0);
            if (weChatRadio.isChecked()) {
                if (!order.isWxMonthlySupported()
                        || !order.isWxYearlySupported()) {
                    if (order.isWechatIncentiveEnabled()) {
                        recurringCheckBox.setChecked(true);
                        setRecurringDescription(R.string.yx_wechat_pay_recurring_description);
                    } else if (order.isDirectPaySupported()) {
                        recurringCheckBox.setChecked(false);
                        setRecurringDescription(R.string.yx_alipay_recurring_description);
                    } else {
                        refreshOrderState(false);
                    }
                }
            }
            updateRecurringText(false);
        }

        if (serviceLevel == ServiceLevel.PREMIUM) {
            skuByYearView.setSelected(true);
            skuByYearView.setActivated(false);
            skuByMonthView.setSelected(false);
            skuByMonthView.setActivated(false);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            skuByYearView.setSelected(false);
            skuByYearView.setActivated(true);
            skuByMonthView.setSelected(false);
            skuByMonthView.setActivated(false);
        }
    }

    /**
     * Ignores null or empty JSON and keeps any previous order. Otherwise it replaces order, sets
     * the default radio and checkbox states, redraws prices, shows or hides the recurring and
     * purchase areas, then selects the plan named in the arguments, yearly by default.
     */
    void bindOrder(final JSONObject data) {
        if (data != null && data.keys().hasNext()) {
            order = new PaymentPricingInfo(this, serviceLevel, data);

            // The checkbox is locked whenever the new order has alipayRecurring set.
            recurringCheckBox.setEnabled(!order.alipayRecurring);
            // When both methods support recurring, isWechatRecurringType decides which radio
            // starts checked, and checking it fires that radio's listener.
            if (order.isWechatIncentiveEnabled() && order.isDirectPaySupported()) {
                if (order.isWechatRecurringType()) {
                    weChatRadio.setChecked(true);
                } else {
                    alipayRadio.setChecked(true);
                }
            }
            refreshOrderState(order.alipayRecurring);


            //支持勾选自动续费
            if (order.incentivePriority == 0
                    && (alipayRadio.isChecked() && order.isDirectPaySupported() || weChatRadio.isChecked() && order.isWechatIncentiveEnabled())) {//默认自动续费的逻辑
                // Auto-renew defaults to on only when incentivePriority is 0 and the checked
                // radio's method supports recurring, for example Alipay checked with direct pay
                // supported.
                recurringCheckBox.setChecked(true);
            }


            updateMonthlyPrices();//价格

            if (null != order) {

                // An order that is not available for payment forces auto-renew off and disabled,
                // refreshes prices as non-recurring with the tip hidden, and hides the recurring
                // row.
                if (order.isAvailableForPayment()) {
                    recurringLayout.setVisibility(View.VISIBLE);
                } else {
                    recurringCheckBox.setChecked(false);
                    recurringCheckBox.setEnabled(false);
                    updateRecurringSelection(false);
                    recurringLayout.setVisibility(View.GONE);
                }
                // A disallowed purchase swaps the payment area for the unsupported panel and fills
                // in the order's reason text.
                if (order.isPurchaseAllowed()) {
                    paymentContainer.setVisibility(View.VISIBLE);
                    unsupportContainer.setVisibility(View.GONE);
                } else {
                    paymentContainer.setVisibility(View.GONE);
                    unsupportContainer.setVisibility(View.VISIBLE);
                    unsupportDescText.setText(order.getUnsupportedStringRes());
                }
            }
            // Only a paymentMethod equal to paymentIntentExtraMontyly selects the monthly plan; a
            // missing bundle, a missing key or any other value selects yearly.
            Bundle bundle = getArguments();
            if (bundle != null
                    && !TextUtils.isEmpty(bundle.getString("paymentMethod"))
                    && "paymentIntentExtraMontyly".equals(bundle
                    .getString("paymentMethod"))) {
                selectMonthlyPlan();
            } else {
                selectYearlyPlan();
            }
            // The plan selectors redraw the price line only on some branches, so it is redrawn
            // here, as it is after each tile click in onClick.
            updatePriceDisplay();
        }
    }

    @Override
    public void onClick(final View paramView) {

        switch (paramView.getId()) {
            case R.id.sku_by_year:
                selectYearlyPlan();
                updatePriceDisplay();
                break;

            case R.id.sku_by_month:
                selectMonthlyPlan();
                updatePriceDisplay();
                break;

            case R.id.payment_button:
                pay();
                break;
            case R.id.payment_recurring_agreement:
                // Opens the commercial terms page in whatever app handles ACTION_VIEW for that
                // URI.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor.example/legal/commercial_terms.php"));
                startActivity(intent);
                break;
            case R.id.payment_unsupport_back:
                finishActivity();
                break;
        }
        if (null != order) {
            order.updateDescription();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container,
                false);
        Bundle bundle = getArguments();
        String offerCode = bundle.getString("paymentOfferCode");
        serviceLevel = (ServiceLevel) bundle.getSerializable("servicelevel");

        // Looked up in the host activity, so that activity's layout must contain the stub for the
        // retry view to appear.
        errorViewStub = (ViewStub) getHostActivity().findViewById(R.id.payment_error_view_stub);

        skuByYearView = rootView.findViewById(R.id.sku_by_year);

        needPayLayout = rootView.findViewById(R.id.payment_need_pay_layout);

        // The yearly tile starts selected before any data arrives; selectYearlyPlan below refines
        // this by service level.
        skuByYearView.setSelected(true);
        skuByMonthView = rootView.findViewById(R.id.sku_by_month);
        skuByYearView.setOnClickListener(this);
        skuByMonthView.setOnClickListener(this);
        monthlyPriceYearText = (TextView) rootView
                .findViewById(R.id.monthly_price_year);
        TextView monthNumberYearView = (TextView) rootView.findViewById(R.id.month_number_year);

        monthlyPriceMonthText = (TextView) rootView
                .findViewById(R.id.monthly_price_month);
        TextView monthNumberMonthView = (TextView) rootView.findViewById(R.id.month_number_month);

        finalOrderText = (TextView) rootView
                .findViewById(R.id.payment_final_order);
        finalOrderExplainText = (TextView) rootView
                .findViewById(R.id.payment_final_order_explain);
        payButton = (Button) rootView
                .findViewById(R.id.payment_button);
        payButton.setOnClickListener(this);
        yearDiscountText = (TextView) rootView
                .findViewById(R.id.payment_year_discount);
        monthDiscountText = (TextView) rootView.findViewById(R.id.payment_month_discount);

        finalTipText = (TextView) rootView.findViewById(R.id.payment_final_tip);

        noNeedPayTipText = (TextView) rootView.findViewById(R.id.payment_no_need_pay_tip);

        recurringCheckBox = (CheckBox) rootView.findViewById(R.id.payment_recurring_checkbox);
        // Registered before any data can arrive, so the setChecked calls in bindOrder and the plan
        // selectors reach this listener.
        recurringCheckBox
                .setOnCheckedChangeListener(new AutoRenewCheckListener(this));

        recurringLayout = (RelativeLayout) rootView.findViewById(R.id.payment_recurring_layout);

        paymentContainer = (RelativeLayout) rootView.findViewById(R.id.payment_container);
        unsupportContainer = (LinearLayout) rootView.findViewById(R.id.payment_unsupport_container);
        Button unsupportBackBtn = (Button) rootView.findViewById(R.id.payment_unsupport_back);
        unsupportBackBtn.setOnClickListener(this);
        unsupportDescText = (TextView) rootView.findViewById(R.id.payment_unsupport_desc);

        // PLUS and PREMIUM each get their own text and button colors; any other service level
        // keeps the layout defaults.
        if (serviceLevel == ServiceLevel.PLUS) {
            TextView monthlyPriceYearView = monthlyPriceYearText;
            monthlyPriceYearView.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            monthNumberYearView.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));

            TextView monthlyPriceMonthView = monthlyPriceMonthText;
            monthlyPriceMonthView.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            monthNumberMonthView.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));

            finalOrderText.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            finalOrderExplainText.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            payButton.setBackgroundColor(mActivity.getResources().getColor(R.color.payment_plus_title_color));
            unsupportBackBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.payment_plus_title_color));
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            TextView monthlyPriceYearView = monthlyPriceYearText;
            monthlyPriceYearView.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            monthNumberYearView.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));

            TextView monthlyPriceMonthView = monthlyPriceMonthText;
            monthlyPriceMonthView.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            monthNumberMonthView.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));

            finalOrderText.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            finalOrderExplainText.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            payButton.setBackgroundColor(mActivity.getResources().getColor(R.color.payment_premium_title_color));

            unsupportBackBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.payment_premium_title_color));
        }

        rootView.findViewById(R.id.payment_recurring_agreement).setOnClickListener(this);
        alipayRadio = (RadioButton) rootView
                .findViewById(R.id.payment_cb_alipay);

        // Both radio listeners are set before the data request starts, so the setChecked calls in
        // bindOrder and updateRecurringSelection notify them.
        alipayRadio.setOnCheckedChangeListener(new AlipayCheckListener(this));
        weChatRadio = (RadioButton) rootView.findViewById(R.id.payment_cb_wechat);
        weChatRadio.setOnCheckedChangeListener(new WechatPayCheckListener(this));

        // Runs while order is still null, so it only styles the tiles for the service level.
        selectYearlyPlan();
        paymentPresenter = new PaymentDataRequest(this, offerCode);
        // bindOrder formats prices with this formatter, so it is assigned before getDisplayData
        // starts the fetch.
        priceFormatter = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();
        paymentPresenter.getDisplayData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }
}
