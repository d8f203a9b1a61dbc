/*
 * On a background thread, clears the stored promo preferences, dismisses the promo page card, and
 * then runs the promo check again for the current account.
 */
package com.evernote.ui

import com.evernote.messages.MessageCard2
import com.evernote.messages.MessageManager
import com.evernote.util.PromoUtil

class ResetPromoThread(private val clickListener: TestPreferenceClickListener) : Thread() {
    override fun run() {
        PromoUtil.getPromoPreferences(clickListener.activity).edit().clear().apply()
        MessageManager.getInstance().dismissCard(MessageCard2.CardId.PROMO_PAGE)
        // Because the preferences are cleared first, the check runs against empty promo state.
        PromoUtil().checkPromos(clickListener.activity, clickListener.activity.account.info(), true)
    }
}
