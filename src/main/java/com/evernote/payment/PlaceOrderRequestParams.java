/*
 * A data holder whose public fields Gson maps to the JSON keys offer, auth, channel, proratedPay,
 * store, version and sku; only channel is numeric.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PlaceOrderRequestParams {

    @SerializedName("offer")
    public String offer;

    @SerializedName("auth")
    public String mAuth;

    @SerializedName("channel")
    public int channel;

    @SerializedName("proratedPay")
    public String proratedPay;

    @SerializedName("store")
    public String store;

    @SerializedName("version")
    public String version;

    @SerializedName("sku")
    public String sku;

}
