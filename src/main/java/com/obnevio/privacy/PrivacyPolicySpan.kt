/*
 * Link for the privacy-policy words in PrivacyDialog. Offline, it opens the bundled page in
 * PrivacyActivity (type 1) for non-business accounts and for China business accounts; otherwise it
 * opens the web policy in a viewing app.
 */
package com.obnevio.privacy

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import org.jetbrains.anko.info

class PrivacyPolicySpan(private val dialog: PrivacyDialog, private val url: String?) : ClickableSpan() {

    override fun onClick(widget: View) {
        if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) { //本地加载html，降级的场景
            val account = Global.accountManager().account
            if (!account.info().isBusinessAccount()) {
                PrivacyActivity.start(dialog.context, 1)
                return
            } else {
                // A business account outside China falls through to the web link even when
                // offline.
                val account2 = Global.accountManager().account
                if (account2.info().isBusinessAccount()) {
                    if (Global.accountManager().account.info().isChinaAccount) {
                        PrivacyActivity.start(dialog.context, 1)
                        return
                    }
                }
            }
        }

        var privacyUrl = url + "/" + "legal-privacy/evertask/"

        // 如果登录了国际版 url选择英文的
        if (Global.accountManager().isLoggedIn() && !Global.accountManager().account.info().isChinaAccount) {
            privacyUrl = "https://www.notes.example/en/legal-privacy/"
        }

        dialog.info(privacyUrl)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl))
        dialog.context.startActivity(intent)
    }
}
