package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body for loading what the payment screens display: the account's auth token, the upgrade offer it came from
 * and a promotion code, each left out when absent.
 */
public class DisplayDataParams {

    @SerializedName("auth")
    public String auth;

    @SerializedName("offer")
    public String offer;

    @SerializedName("promoCode")
    public String promoCode;
}
