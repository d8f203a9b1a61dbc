/*
 * Holds one ServiceLevelSkuData for each of three service levels, plus, pro and premium, and maps
 * a ServiceLevel value to the matching entry. PaymentInfoModel gets entries through this lookup
 * and also reads the fields directly to check whether a level is selectable.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.account.ServiceLevel;

@Keep
public class ServiceLevelSkuListModel implements Parcelable {

    /**
     * Any of the three may be null, and callers check before use.
     */
    public ServiceLevelSkuData plus;
    public ServiceLevelSkuData pro;
    public ServiceLevelSkuData premium;

    protected ServiceLevelSkuListModel(Parcel in) {
    }

    public static final Creator<ServiceLevelSkuListModel> CREATOR = new Creator<ServiceLevelSkuListModel>() {
        @Override
        public ServiceLevelSkuListModel createFromParcel(Parcel in) {
            return new ServiceLevelSkuListModel(in);
        }

        @Override
        public ServiceLevelSkuListModel[] newArray(int size) {
            return new ServiceLevelSkuListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel serviceLevel) {
        ServiceLevelSkuData model = null;
        // A level with no case here returns null, the same result as a level whose field is null.
        switch (serviceLevel) {
            case PLUS:
                model = plus;
                break;
            case PREMIUM:
                model = premium;
                break;
            case PRO:
                model = pro;
                break;
        }
        return model;
    }

}
