/*
 * A plain data holder that Gson maps to and from JSON under the keys orderNumber, auth, channel
 * and offer.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentQueryParam {

    @SerializedName("orderNumber")
    public String mOrderNumber;

    @SerializedName("auth")
    public String mAuth;

    @SerializedName("channel")
    public int mChannel;

    @SerializedName("offer")
    public String mOffer;
}
