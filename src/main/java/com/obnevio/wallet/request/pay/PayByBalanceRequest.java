package com.obnevio.wallet.request.pay;

/** Pays an order from the wallet balance; clientType is a ClientType ordinal. */
public class PayByBalanceRequest {
    public String orderNumber;
    public int clientType;
}
