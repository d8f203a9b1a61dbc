/*
 * Keeps an order as plain public fields and makes it a Parcelable: writeToParcel writes the nine
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that order. The enum fields orderType, status and payType travel as Serializable objects rather
 * than as numbers.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.wallet.PayType;

/**
 * A wallet order. Amounts are in hundredths: totalPrice before and chargedPrice after discounts, displayChange the
 * change to show in lists; times in ms. It is handed to the detail screen in a bundle.
 */
public class Order implements Parcelable {
    public String orderNumber;
    public String title;
    public OrderType orderType;
    public OrderStatus status;
    public PayType payType;
    public int totalPrice;
    public int chargedPrice;
    public int displayChange;
    public long modifiedTime;

    public Order() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a field added to one and not the other,
     * or at a different place, shifts every later read.
     */
    protected Order(Parcel in) {
        orderNumber = in.readString();
        title = in.readString();
        orderType = (OrderType) in.readSerializable();
        status = (OrderStatus) in.readSerializable();
        payType = (PayType) in.readSerializable();
        totalPrice = in.readInt();
        chargedPrice = in.readInt();
        displayChange = in.readInt();
        modifiedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNumber);
        dest.writeString(title);
        dest.writeSerializable(orderType);
        dest.writeSerializable(status);
        dest.writeSerializable(payType);
        dest.writeInt(totalPrice);
        dest.writeInt(chargedPrice);
        dest.writeInt(displayChange);
        dest.writeLong(modifiedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR to rebuild an Order from a bundle.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
