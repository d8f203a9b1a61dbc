package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The user's current subscription as the payment service describes it: how it is paid (ITUNES_IOS, ALIPAY, ...),
 * which credit plan an upgrade gets (1 pay the rest, 2 nothing left to pay, 3 no credit) and the days left.
 */
@Keep
public class TierData implements Parcelable {
    public String currentPaymentType;
    public int creditPlan;
    public int daysLeft;

    protected TierData(Parcel in) {
        currentPaymentType = in.readString();
        creditPlan = in.readInt();
        daysLeft = in.readInt();
    }

    public static final Creator<TierData> CREATOR = new Creator<TierData>() {
        @Override
        public TierData createFromParcel(Parcel in) {
            return new TierData(in);
        }

        @Override
        public TierData[] newArray(int size) {
            return new TierData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentPaymentType);
        dest.writeInt(creditPlan);
        dest.writeInt(daysLeft);
    }
}
