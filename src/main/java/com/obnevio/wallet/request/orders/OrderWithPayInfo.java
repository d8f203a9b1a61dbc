package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;

/**
 * An order prepared for a third-party payment: payInfo is a JSON string, the WeChat pay parameters or Alipay's
 * orderStr, as the order's payType says.
 */
public class OrderWithPayInfo {
    public Order order;
    public String payInfo;
}
