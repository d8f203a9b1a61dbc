package com.obnevio.wallet.request.orders;

/** Creates an order for a product; the redemption code is left out when there is none. */
public class CreateOrderRequest {
    public String productCode;
    public String redemptionCode;
}
