package com.evernote.ui.new_tier;

import androidx.annotation.Keep;

/**
 * What a SKU costs now through each channel, in fen: 0 means nothing to pay for the first period.
 */
@Keep
public class SkuRealPrice {
    public int wxpay;
    public int alipay;

    public int get(boolean isWechat) {
        return isWechat ? wxpay : alipay;
    }
}
