/*
 * After a recharge order is created, passes its order number to the recharge activity's
 * requestRecharge step. Order creation errors are ignored.
 */
package com.obnevio.wallet;

import com.obnevio.wallet.request.orders.OrderResult;

class RechargeOrderCallback implements WalletOrderManager.OrderCallback {
    final WalletRechargeActivity activity;

    RechargeOrderCallback(WalletRechargeActivity walletRechargeActivity) {
        this.activity = walletRechargeActivity;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onOrderCreated(OrderResult orderResult) {
        activity.requestRecharge(orderResult.order.orderNumber);
    }
}
