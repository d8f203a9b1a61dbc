/*
 * Handles a tap on the offer image. It records a click event and opens the strategy's discount
 * URL, then dismisses the offer dialog.
 */
package calvafen

import android.app.Activity
import android.net.Uri
import android.view.View
import com.evernote.ui.WebActivity
import com.evernote.ui.calvafen.CalvafenOfferBaseStrategy
import com.evernote.util.Global
import app.deeplink.DeepLinkHandler

internal class CalvafenClickListener(
    val strategy: CalvafenOfferBaseStrategy,
    val view: View,
    val activity: Activity
) : View.OnClickListener {
    override fun onClick(v: View?) = CalvafenOfferController.run {
        trackClick("click")
        // A supported deep link opens through DeepLinkHandler for the current account; any other
        // URL is parsed and opened in WebActivity.
        if (DeepLinkHandler.isSupportedDeepLink(strategy.discountUrl)) {
            activity.startActivity(
                DeepLinkHandler.getIntentForDeepLink(Global.accountManager().account, activity, strategy.discountUrl)
            )
        } else {
            activity.startActivity(WebActivity.createIntentWithCookie(activity, Uri.parse(strategy.discountUrl), true, true))
        }
        // Dismissal fires CalvafenDismissListener, which clears the stored dialog and strategy.
        dismissDialog()
    }
}
