/*
 * Holds the incentive offers for the two payment channels, alipay and wxpay, and answers display
 * questions about them: which channel has the lower discount value, and each channel's monthly
 * price, promotion name, discount value and bonus text. Each getter copes with a missing channel
 * or an empty field by returning an empty string, or null in the case of the best-discount pair.
 * Both channel models go through a Parcel in a fixed order, alipay then wxpay, so reading and
 * writing must stay in step.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;

/**
 * A wrapper class of {@link IncentiveModel} which contains {@link IncentiveModel} instances of both
 * WXPay and AliPay.
 */
@Keep
public class IncentiveListModel implements Parcelable {

    private static final Logger2 LOGGER = Logger2.getLogger(IncentiveListModel.class);

    /**
     * Either channel may be null, for example when only one channel carries an offer, and every
     * accessor below checks for that before reading a field.
     */
    public IncentiveModel alipay;
    public IncentiveModel wxpay;

    /**
     * Indicates an incentive is combined with the order as a free trial.
     */
    private static final String INCENTIVE_TYPE_TRIAL = "TRIAL";
    /**
     * Indicates an incentive is combined with the order as a certain discount.
     */
    private static final String INCENTIVE_TYPE_SAVINGS = "SAVINGS";
    /**
     * Indicates an incentive is combined with the order as a bonus.
     */
    private static final String INCENTIVE_TYPE_BONUS = "BONUS";

    protected IncentiveListModel(Parcel in) {
        // The read order must match writeToParcel: alipay first, then wxpay, or the two channels
        // would swap on restore.
        alipay = in.readParcelable(IncentiveModel.class.getClassLoader());
        wxpay = in.readParcelable(IncentiveModel.class.getClassLoader());
    }

    public static final Creator<IncentiveListModel> CREATOR = new Creator<IncentiveListModel>() {
        @Override
        public IncentiveListModel createFromParcel(Parcel in) {
            return new IncentiveListModel(in);
        }

        @Override
        public IncentiveListModel[] newArray(int size) {
            return new IncentiveListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(alipay, flags);
        dest.writeParcelable(wxpay, flags);
    }

    /**
     * Compares against the model's incentiveType; TextUtils.equals treats a null type as not
     * matching, so it returns false rather than throwing.
     */
    public boolean isIncentiveTypeTrial(@NonNull IncentiveModel incentiveModel) {
        return TextUtils.equals(INCENTIVE_TYPE_TRIAL, incentiveModel.incentiveType);
    }

    public boolean isIncentiveTypeSavings(@NonNull IncentiveModel incentiveModel) {
        return TextUtils.equals(INCENTIVE_TYPE_SAVINGS, incentiveModel.incentiveType);
    }

    public boolean isIncentiveTypeBonus(@NonNull IncentiveModel incentiveModel) {
        return TextUtils.equals(INCENTIVE_TYPE_BONUS, incentiveModel.incentiveType);
    }

    /**
     * Returns 10 when the string cannot be parsed as a float, and the exception is only logged at
     * debug level. In getBestDiscountPair a malformed value therefore loses against any parsed
     * value below 10.
     */
    private Float parseFloatWrapper(@NonNull String string) {
        float result = 10;
        try {
            result = Float.parseFloat(string);
        } catch (Exception e) {
            LOGGER.debug("::parseFloatWrapper got an exception when parse " + string, null);
        }
        return result;
    }

    /**
     * 获取AliPay或WxPay折扣，若都有则取折扣更低的结果然后返回
     * @return 折扣的小数，未命中时返回null
     */
    @Nullable
    public Pair<Float, String> getBestDiscountPair() {
        // A channel contributes a candidate only when it has both a discount value and a promotion
        // name; otherwise its candidate stays null.
        Pair<Float, String> aliPay = null, wxPay = null;
        if (alipay != null && !TextUtils.isEmpty(alipay.discountedValue)
                && !TextUtils.isEmpty(alipay.promotionName)) {
            aliPay = new Pair<>(parseFloatWrapper(alipay.discountedValue), alipay.promotionName);
        }
        if (wxpay != null && !TextUtils.isEmpty(wxpay.discountedValue)
                && !TextUtils.isEmpty(wxpay.promotionName)) {
            wxPay = new Pair<>(parseFloatWrapper(wxpay.discountedValue), wxpay.promotionName);
        }

        if (aliPay != null && wxPay != null) {
            // The smaller value wins and a tie goes to AliPay. For example, alipay "8.5" and wxpay
            // "9" compare as negative, so the AliPay pair is returned; with "9" and "8.5" the
            // WXPay pair is returned.
            return Float.compare(aliPay.first, wxPay.first) > 0 ? wxPay : aliPay;
        } else if (aliPay != null) {
            return aliPay;
        } else {
            // Reached when AliPay had no candidate, so the result is the WXPay pair, or null when
            // neither channel qualified.
            return wxPay;

        }
    }

    public String getWxPayDiscountedPriceAsMonthly() {
        if (wxpay != null && !TextUtils.isEmpty(wxpay.discountedPriceAsMonthly)) {
            return wxpay.discountedPriceAsMonthly;
        }
        return "";
    }

    public String getAliPayDiscountedPriceAsMonthly() {
        if (alipay !=  null && !TextUtils.isEmpty(alipay.discountedPriceAsMonthly)) {
            return alipay.discountedPriceAsMonthly;
        }
        return "";
    }

    public String getWxPayPromotionName() {
        if (wxpay != null && !TextUtils.isEmpty(wxpay.promotionName)) {
            return wxpay.promotionName;
        }

        return "";
    }

    public String getAliPayPromotionName() {
        if (alipay != null && !TextUtils.isEmpty(alipay.promotionName)) {
            return alipay.promotionName;
        }
        return "";
    }

    public String getWxPayDiscountedValue() {
        if (wxpay != null && !TextUtils.isEmpty(wxpay.discountedValue)) {
            return wxpay.discountedValue;
        }
        return "";
    }

    public String getAliPayDiscountedValue() {
        if (alipay != null && !TextUtils.isEmpty(alipay.discountedValue)) {
            return alipay.discountedValue;
        }
        return "";
    }

    /**
     * isWx selects WXPay when true and AliPay otherwise; getBonusPeriodDesc and getBonus use the
     * same flag convention.
     */
    public String getDiscountedValue(boolean isWx) {
        return isWx ? getWxPayDiscountedValue() : getAliPayDiscountedValue();
    }

    /**
     * Returns text only when the selected channel exists and its incentive type is BONUS. The text
     * comes from IncentiveModel.getBonusPeriodAmount, which can itself be empty.
     */
    public String getBonusPeriodDesc(boolean isWx) {
        IncentiveModel incentiveModel = isWx ? wxpay : alipay;
        if (incentiveModel != null && isIncentiveTypeBonus(incentiveModel)) {
            return isWx ? (wxpay != null ? wxpay.getBonusPeriodAmount() : "")
                    : (alipay != null ? alipay.getBonusPeriodAmount() : "");
        }
        return "";
    }

    /**
     * Unlike getBonusPeriodDesc, this does not check the incentive type, so a bonus string is
     * returned for any type that carries one.
     */
    public String getBonus(boolean isWx) {
        if (isWx) {
            if (wxpay != null && !TextUtils.isEmpty(wxpay.bonus)) {
                return wxpay.bonus;
            }
        } else {
            if (alipay != null && !TextUtils.isEmpty(alipay.bonus)) {
                return alipay.bonus;
            }
        }
        return "";
    }
}
