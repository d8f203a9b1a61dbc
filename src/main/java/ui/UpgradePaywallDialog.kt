package ui

import android.content.Context
import app.account.ServiceLevel
import com.evernote.client.Account
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.oldEverTask.R

/**
 * The upsell shown when an account below Premium asks for a note's version history: it says that
 * history is a Premium feature and offers the upgrade.
 */
class UpgradePaywallDialog(private val context: Context?, private val noteGuid: String?, private val account: Account) {

    fun show() {
        val context = context ?: return
        ENAlertDialogBuilder(context)
            .setTitle(R.string.note_history_premium)
            .setMessage(R.string.note_history_desc)
            .setPositiveButton(R.string.upgrade) { _, _ ->
                context.startActivity(
                    NewTierCarouselActivity.createCarouselIntent(account, context, true, ServiceLevel.PREMIUM, "ctxt_note_history")
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
