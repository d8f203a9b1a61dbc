package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;

/** An order as the service returns it after creating, paying or looking it up; code names a failure, such as PAY_FAILED. */
public class OrderResult {
    public String code;
    public Order order;
}
