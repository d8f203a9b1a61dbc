/*
 * Carries a user's OCR allowance as parsed by Gson: the quota, the amount used, the user id and
 * the timestamp at which the current period ends. The remaining allowance is quota minus used,
 * e.g. 50 and 12 leave 38; no method here computes it.
 */
package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

public class OcrLimitResultBean {
    @SerializedName("periodEndTimestamp")
    private long periodEndTimestamp;      // 当前限额的结束时间的时间戳
    @SerializedName("quota")
    private int quota;                    //用户的限额
    @SerializedName("uid")
    private int uid;
    @SerializedName("used")
    private int used;                     // 用户已经使用的额度

    public long getPeriodEndTimestamp() {
        return periodEndTimestamp;
    }

    public int getQuota() {
        return quota;
    }

    public int getUid() {
        return uid;
    }

    public int getUsed() {
        return used;
    }

    public void setPeriodEndTimestamp(long periodEndTimestamp) {
        this.periodEndTimestamp = periodEndTimestamp;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
