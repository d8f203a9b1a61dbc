/*
 * Waits until the order list has a laid-out height, then records a scroll offset, shows dialog 828
 * and loads the orders.
 */
package com.obnevio.wallet;

import android.view.ViewTreeObserver;

import display.DisplayUtils;

class WalletPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final WalletActivity activity;

    WalletPreDrawListener(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override
    public boolean onPreDraw() {
        // Unregistering first makes this run only once.
        activity.orderList.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.scrollOffset = activity.orderList.getHeight() - DisplayUtils.dpToPx(activity, 108.0f);
        activity.betterShowDialog(828);
        activity.loadOrders();
        return true;
    }
}
