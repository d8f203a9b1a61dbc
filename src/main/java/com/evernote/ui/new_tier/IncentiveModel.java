/*
 * Carries the fields of one incentive offer for a payment channel, mostly as strings, and
 * round-trips them through a Parcel. The constructor and writeToParcel read and write the thirteen
 * fields in one fixed order, with periodAmount as the only int. A field added to one must be added
 * at the same position in the other. getBonusPeriodAmount joins the period count and unit into
 * display text.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.util.LocaleHelper;

@Keep
public class IncentiveModel implements Parcelable {

    public String incentiveType;
    public String renewalDate;
    public String discountedValue;
    public String percentSaved;
    public String amountSaved;
    public String discountedPrice;
    public String discountedPriceAsMonthly;
    public String totalPrice;
    public String promotionName;
    /**
     * Zero means no period, and getBonusPeriodAmount then returns an empty string.
     */
    public int periodAmount;
    public String periodUnit;
    public String bonus;
    public String bonusOriginalPrice;

    protected IncentiveModel(Parcel in) {
        incentiveType = in.readString();
        renewalDate = in.readString();
        discountedValue = in.readString();
        percentSaved = in.readString();
        amountSaved = in.readString();
        discountedPrice = in.readString();
        discountedPriceAsMonthly = in.readString();
        totalPrice = in.readString();
        promotionName = in.readString();
        // This is the single int in the sequence, so it is read with readInt to match the writeInt
        // in writeToParcel.
        periodAmount = in.readInt();
        periodUnit = in.readString();
        bonus = in.readString();
        bonusOriginalPrice = in.readString();
    }

    public static final Creator<IncentiveModel> CREATOR = new Creator<IncentiveModel>() {
        @Override
        public IncentiveModel createFromParcel(Parcel in) {
            return new IncentiveModel(in);
        }

        @Override
        public IncentiveModel[] newArray(int size) {
            return new IncentiveModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(incentiveType);
        dest.writeString(renewalDate);
        dest.writeString(discountedValue);
        dest.writeString(percentSaved);
        dest.writeString(amountSaved);
        dest.writeString(discountedPrice);
        dest.writeString(discountedPriceAsMonthly);
        dest.writeString(totalPrice);
        dest.writeString(promotionName);
        dest.writeInt(periodAmount);
        dest.writeString(periodUnit);
        dest.writeString(bonus);
        dest.writeString(bonusOriginalPrice);
    }

    /**
     * Needs a non-zero periodAmount and a non-empty periodUnit, else returns "". A mainland China
     * locale drops the space: periodAmount 3 with unit "X" gives "3 X" elsewhere and "3X" there.
     */
    public String getBonusPeriodAmount() {
        if (periodAmount != 0 && !TextUtils.isEmpty(periodUnit)) {
            return periodAmount + (LocaleHelper.isChineseMainland() ? "" : " ") + periodUnit;
        }
        return "";
    }
}
