/*
 * Link for the service-terms words in PrivacyDialog, built like PrivacyPolicySpan. Offline,
 * non-business accounts and China business accounts get the bundled terms in PrivacyActivity (type
 * 0); every other case opens the URL that ServiceUrls.getTermsUrl derives from the dialog's link
 * base.
 */
package com.obnevio.privacy

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.evernote.Evernote
import com.evernote.constants.ServiceUrls
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import org.jetbrains.anko.info

class ServiceTermsSpan(private val dialog: PrivacyDialog, private val url: String?) : ClickableSpan() {

    override fun onClick(widget: View) {
        if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {  //本地加载html，降级的场景
            val account = Global.accountManager().account
            if (!account.info().isBusinessAccount()) {
                PrivacyActivity.start(dialog.context, 0)
                return
            } else {
                val account2 = Global.accountManager().account
                if (account2.info().isBusinessAccount()) {
                    if (Global.accountManager().account.info().isChinaAccount) {
                        PrivacyActivity.start(dialog.context, 0)
                        return
                    }
                }
            }
        }
        // Reached when online, and when offline for business accounts outside China.
        val messageUrl = ServiceUrls.getTermsUrl(url)
        dialog.info(messageUrl)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(messageUrl))
        dialog.context.startActivity(intent)
    }
}
