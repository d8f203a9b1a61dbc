/*
 * Handles a tap on the personal account row by asking the fragment to switch accounts, but only
 * when that row is not already checked.
 */
package com.obnevio.mine.fragment

import android.view.View
import com.obnevio.mine.view.AccountItemComponent
import com.obnevio.oldEverTask.R

internal class PersonalAccountClickListener(private val fragment: MineFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // 判断若点击的账户已经是选中状态则不处理
        if (!fragment.requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal)
                .isChecked
        ) {
            fragment.onAccountSwitched()
        }
    }
}
