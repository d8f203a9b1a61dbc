/*
 * Handles a tap on the drawer's upgrade button: it opens the tier carousel one level above the
 * account's current plan, then closes the drawer.
 */
package com.evernote.ui;

import android.view.View;

import app.account.ServiceLevel;
import app.notebook.NotebookDbUtil;

class DrawerUpgradeClickListener implements View.OnClickListener {
    final HomeDrawerFragment.GroupListAdapter.AccountGroupHolder holder;

    DrawerUpgradeClickListener(HomeDrawerFragment.GroupListAdapter.AccountGroupHolder accountGroupHolder) {
        this.holder = accountGroupHolder;
    }

    @Override
    public void onClick(View view) {
        BetterFragment homeDrawerFragment = this.holder.outerAdapter.outerFragment;
        // A premium account is offered PRO with the string pro_drawerTop_btn; any other account is
        // offered PREMIUM with prem_drawerTop_btn.
        homeDrawerFragment.startActivity(NotebookDbUtil.launchTierCarousel(homeDrawerFragment.getAccount(), this.holder.outerAdapter.outerFragment.mActivity,
                this.holder.outerAdapter.outerFragment.getAccount().info().isPremium() ? ServiceLevel.PRO : ServiceLevel.PREMIUM,
                this.holder.outerAdapter.outerFragment.getAccount().info().isPremium() ? "pro_drawerTop_btn" : "prem_drawerTop_btn"));
        this.holder.outerAdapter.outerFragment.closeDrawer();
    }
}
