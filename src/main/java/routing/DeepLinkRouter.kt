package routing

import android.content.Intent
import android.net.Uri
import app.deeplink.DeepLinkHandler
import com.evernote.Evernote
import com.evernote.util.Global
import com.obnevio.subapp.model.SubAppInfo

/**
 * Opens a sub app's link as the app's own deep link: the screen that DeepLinkHandler gives for it,
 * for the signed-in account. A link it has no screen for opens nothing.
 */
class DeepLinkRouter : UriRouter {

    override fun route(uri: Uri, info: SubAppInfo?) {
        val context = Evernote.getAppContext()
        val intent = DeepLinkHandler.getIntentForDeepLink(Global.accountManager().account, context, uri.toString())
                ?: return
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
