/*
 * Holds the service level's SKU offers as Gson maps them, so the fields mirror the service's JSON.
 * getServicePeriodSku is the one lookup: isRecurring picks the group and isYear picks the SKU
 * within it. The other getters go through it and answer a missing group or SKU with null, "" or
 * -1, depending on the getter. isWechat picks the channel's value inside a SKU, and the whole
 * object crosses a Parcel as one JSON string.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;

/**
 * The SKUs of one service level that the payment service offers: a recurring and a one-time group, each with a year
 * and a month SKU. A SKU that the service leaves out is not offered.
 */
@Keep
public class ServiceLevelSkuData implements Parcelable {

    public boolean selectable;
    public String promotionName;
    /**
     * A null group means that neither its year SKU nor its month SKU is offered, so both of its
     * Enable checks return false.
     */
    public SkuGroup recurring;
    public SkuGroup oneTime;

    @Keep
    public static class SkuGroup {
        public ServicePeriodSku yearSku;
        public ServicePeriodSku monthSku;
    }

    /** One SKU: prices as the service formats them (e.g. "¥148"), its incentives by channel and its renewal date. */
    @Keep
    public static class ServicePeriodSku {
        public String skuCode;
        public String price;
        public String priceAsMonthly;
        public String renewalDate;
        public SkuRealPrice realPrice;
        public IncentiveListModel incentive;
        public CreditAmount creditAmount;
    }

    /** The credit an upgrade gets through each channel, formatted; empty when there is none. */
    @Keep
    public static class CreditAmount {
        public String wxpay;
        public String alipay;

        /**
         * False when the channel's string is null or empty.
         */
        public boolean isCredited(boolean isWechat) {
            return !TextUtils.isEmpty(getCreadit(isWechat));
        }

        public String getCreadit(boolean isWechat) {
            return isWechat ? wxpay : alipay;
        }
    }

    /**
     * For example, (true, false) gives recurring.monthSku; a null group gives null before any SKU
     * is read.
     */
    public ServicePeriodSku getServicePeriodSku(boolean isRecurring, boolean isYear) {
        SkuGroup group = isRecurring ? recurring : oneTime;
        if (group == null) {
            return null;
        }
        return isYear ? group.yearSku : group.monthSku;
    }

    /**
     * Returns the SKU's whole incentive list for both channels; callers such as geSkuPeriodCount
     * then pick the channel from it with isWechat.
     */
    public IncentiveListModel getIncentiveData(boolean isRecurring, boolean isWechat, boolean isYear) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        return sku == null ? null : sku.incentive;
    }

    public String getSkuCode(boolean isRecurring, boolean isYear) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        return sku == null ? null : sku.skuCode;
    }

    /** The real price through the channel in fen, -1 when the service gives none. */
    public int getSkuRealPrice(boolean isRecurring, boolean isYear, boolean isWechat) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        // For example, realPrice {wxpay 14800, alipay 14900} gives 14800 for WeChat; a missing SKU
        // or realPrice gives -1.
        return sku == null || sku.realPrice == null ? -1 : sku.realPrice.get(isWechat);
    }

    /** The bonus period the channel's incentive adds (it may hold markup), empty when there is none. */
    public String geSkuPeriodCount(boolean isRecurring, boolean isWechat, boolean isYear) {
        IncentiveListModel incentive = getIncentiveData(isRecurring, isWechat, isYear);
        return incentive == null ? "" : incentive.getBonus(isWechat);
    }

    /** The channel's incentive renewal date when it has one, else the SKU's. */
    public String getProperRenewalDate(ServicePeriodSku sku, boolean isWechat) {
        // sku must not be null. For example, a WeChat incentive whose renewalDate is "" falls back
        // to the SKU's own date.
        IncentiveModel incentive = sku.incentive == null ? null : isWechat ? sku.incentive.wxpay : sku.incentive.alipay;
        if (incentive != null && !TextUtils.isEmpty(incentive.renewalDate)) {
            return incentive.renewalDate;
        }
        return sku.renewalDate;
    }

    public boolean isRecurringServicePeriodSkuDiscount(boolean isRecurring, boolean isYear, boolean isWechat) {
        IncentiveListModel incentive = getIncentiveData(isRecurring, isWechat, isYear);
        // isRecurring only picks the group, so this also answers for one-time SKUs; it is true
        // when the channel's discounted value is non-empty.
        return incentive != null && !TextUtils.isEmpty(incentive.getDiscountedValue(isWechat));
    }

    /**
     * The four Enable checks test only that the SKU is present, not its price or incentive.
     */
    public boolean isRecurringYearSkuEnable() {
        return getServicePeriodSku(true, true) != null;
    }

    public boolean isRecurringMonthSkuEnable() {
        return getServicePeriodSku(true, false) != null;
    }

    public boolean isOneTimeYearSkuEnable() {
        return getServicePeriodSku(false, true) != null;
    }

    public boolean isOneTimeMonthSkuEnable() {
        return getServicePeriodSku(false, false) != null;
    }

    /**
     * The false channel argument here does not change the result, because getIncentiveData returns
     * the list for both channels.
     */
    public IncentiveListModel getRecurringYearSkuIncentiveData() {
        return getIncentiveData(true, false, true);
    }

    public IncentiveListModel getRecurringMonthSkuIncentiveData() {
        return getIncentiveData(true, false, false);
    }

    public IncentiveListModel getOneTimeYearSkuIncentiveData() {
        return getIncentiveData(false, false, true);
    }

    public IncentiveListModel getOneTimeMonthSkuIncentiveData() {
        return getIncentiveData(false, false, false);
    }

    /**
     * Null when the SKU or its realPrice is missing, whereas getSkuRealPrice gives -1 in those
     * cases.
     */
    public SkuRealPrice getRecurringYearSkuRealPrice() {
        return realPrice(true, true);
    }

    public SkuRealPrice getRecurringMonthSkuRealPrice() {
        return realPrice(true, false);
    }

    public SkuRealPrice getOneTimeYearSkuRealPrice() {
        return realPrice(false, true);
    }

    public SkuRealPrice getOneTimeMonthSkuRealPrice() {
        return realPrice(false, false);
    }

    private SkuRealPrice realPrice(boolean isRecurring, boolean isYear) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        return sku == null ? null : sku.realPrice;
    }

    public String getRecurringYearSkuPrice() {
        return price(true, true);
    }

    public String getRecurringMonthSkuPrice() {
        return price(true, false);
    }

    public String getOneTimeYearSkuPrice() {
        return price(false, true);
    }

    public String getOneTimeMonthSkuPrice() {
        return price(false, false);
    }

    /**
     * Null when the SKU is absent, unlike the incentive and credit getters, which give "".
     */
    private String price(boolean isRecurring, boolean isYear) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        return sku == null ? null : sku.price;
    }

    /**
     * Only year SKUs have a price-as-monthly getter.
     */
    public String getRecurringYearSkuPriceAsMonthly() {
        ServicePeriodSku sku = getServicePeriodSku(true, true);
        return sku == null ? null : sku.priceAsMonthly;
    }

    public String getOneTimeYearSkuPriceAsMonthly() {
        ServicePeriodSku sku = getServicePeriodSku(false, true);
        return sku == null ? null : sku.priceAsMonthly;
    }

    public String getRecurringYearSkuIncentivePriceAsMonthly(boolean isWechat) {
        return incentivePriceAsMonthly(getRecurringYearSkuIncentiveData(), isWechat);
    }

    public String getOneTimeYearSkuIncentivePriceAsMonthly(boolean isWechat) {
        return incentivePriceAsMonthly(getOneTimeYearSkuIncentiveData(), isWechat);
    }

    /**
     * The "" fallback lets callers test with TextUtils.isEmpty, just as for a missing discount.
     */
    private static String incentivePriceAsMonthly(IncentiveListModel incentive, boolean isWechat) {
        if (incentive == null) {
            return "";
        }
        return isWechat ? incentive.getWxPayDiscountedPriceAsMonthly() : incentive.getAliPayDiscountedPriceAsMonthly();
    }

    public String getRecurringYearCreditAmount(boolean isWechat) {
        return creditAmount(true, isWechat);
    }

    public String getOneTimeYearCreditAmount(boolean isWechat) {
        return creditAmount(false, isWechat);
    }

    /**
     * Always reads the year SKU of the chosen group; a missing SKU or creditAmount gives "".
     */
    private String creditAmount(boolean isRecurring, boolean isWechat) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, true);
        return sku == null || sku.creditAmount == null ? "" : sku.creditAmount.getCreadit(isWechat);
    }

    // Handed to the payment screen in an intent: parcelled as the JSON it came in.
    public static final Creator<ServiceLevelSkuData> CREATOR = new Creator<ServiceLevelSkuData>() {
        @Override
        public ServiceLevelSkuData createFromParcel(Parcel in) {
            // Reads back the single JSON string that writeToParcel wrote, into a new object with
            // its nested groups.
            return new Gson().fromJson(in.readString(), ServiceLevelSkuData.class);
        }

        @Override
        public ServiceLevelSkuData[] newArray(int size) {
            return new ServiceLevelSkuData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes everything, nested groups included, as one string; createFromParcel reads exactly
        // one string, so the two must stay in step.
        dest.writeString(new Gson().toJson(this));
    }
}
