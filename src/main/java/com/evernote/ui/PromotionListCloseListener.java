/*
 * Click listener that closes the promotion list by finishing its activity.
 */
package com.evernote.ui;

import android.view.View;

class PromotionListCloseListener implements View.OnClickListener {
    final PromotionListActivity activity;

    PromotionListCloseListener(PromotionListActivity promotionListActivity) {
        this.activity = promotionListActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
