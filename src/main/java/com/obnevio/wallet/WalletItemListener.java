/*
 * Holds the wallet activity for the item adapter's listener callbacks.
 */
package com.obnevio.wallet;

class WalletItemListener implements WalletItemAdapter.AdapterListener {

    final WalletActivity activity;

    WalletItemListener(WalletActivity activity) {
        this.activity = activity;
    }


}
