package com.obnevio.wallet.request.reply.model;

import com.google.gson.annotations.SerializedName;

/** WeChat's app-pay parameters, as the service signs them. */
public class PayInfo {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String pkg;
    public String noncestr;
    public String timestamp;
    public String sign;
}
