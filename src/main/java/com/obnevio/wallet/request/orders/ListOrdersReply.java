/*
 * Only the order list is parcelled. It is written as a typed list and read back through
 * Order.CREATOR, so Order itself must stay Parcelable.
 */
package com.obnevio.wallet.request.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevio.wallet.request.reply.model.Order;

import java.util.ArrayList;
import java.util.List;

/** One page of the user's orders; it is handed to the order history screen in a bundle. */
public class ListOrdersReply implements Parcelable {
    public List<Order> orders;

    public ListOrdersReply() {
    }

    protected ListOrdersReply(Parcel in) {
        // A null list written by writeTypedList reads back as null, not as an empty list.
        orders = in.createTypedArrayList(Order.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The element order is kept, so the page's order survives the bundle.
        dest.writeTypedList(orders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListOrdersReply> CREATOR = new Creator<ListOrdersReply>() {
        @Override
        public ListOrdersReply createFromParcel(Parcel in) {
            return new ListOrdersReply(in);
        }

        @Override
        public ListOrdersReply[] newArray(int size) {
            return new ListOrdersReply[size];
        }
    };
}
