/*
 * Pairs the user's tier data with the per-level SKU list and answers questions about both. It
 * reports whether the current payment came through an iTunes channel, which SKU data belongs to a
 * service level, and whether that level can be selected. Each query treats a missing tierData or
 * skuData as no match and returns false or null instead of failing. Both parts are parcelled in
 * the order tierData then skuData.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.account.ServiceLevel;

@Keep
public class PaymentInfoModel implements Parcelable {

    public TierData tierData;
    public ServiceLevelSkuListModel skuData;

    protected PaymentInfoModel(Parcel in) {
        tierData = in.readParcelable(TierData.class.getClassLoader());
        skuData = in.readParcelable(ServiceLevelSkuListModel.class.getClassLoader());
    }

    public static final Creator<PaymentInfoModel> CREATOR = new Creator<PaymentInfoModel>() {
        @Override
        public PaymentInfoModel createFromParcel(Parcel in) {
            return new PaymentInfoModel(in);
        }

        @Override
        public PaymentInfoModel[] newArray(int size) {
            return new PaymentInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tierData, flags);
        dest.writeParcelable(skuData, flags);
    }

    public boolean isFromITunesIOS() {
        // Needs an exact match on currentPaymentType; a null type yields false.
        return null != tierData && TextUtils.equals("ITUNES_IOS", tierData.currentPaymentType);
    }

    public boolean isFromITunesMAC() {
        return null != tierData && TextUtils.equals("ITUNES_MAC", tierData.currentPaymentType);
    }

    @Nullable
    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel level) {
        // Delegates to ServiceLevelSkuListModel's lookup. Returns null when no SKU list is present
        // or the level has no entry.
        return null != skuData ? skuData.getServiceLevelSkuData(level) : null;
    }

    /**
     * True only when the level's SKU entry exists and is flagged selectable.
     */
    public boolean isSelectableAccordingToLevel(ServiceLevel level) {
        if (null == skuData) {
            return false;
        }

        boolean result = false;
        // Any level other than PLUS, PREMIUM and PRO matches no case and leaves result false.
        switch (level) {
            case PLUS:
                result = null != skuData.plus && skuData.plus.selectable;
                break;

            case PREMIUM:
                result = null != skuData.premium && skuData.premium.selectable;
                break;

            case PRO:
                result = null != skuData.pro && skuData.pro.selectable;
                break;
        }

        return result;
    }

    public TierData getTierData() {
        return tierData;
    }
}
