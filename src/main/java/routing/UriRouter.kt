package routing

import android.net.Uri
import com.obnevio.subapp.model.SubAppInfo

/**
 * Opens what a sub-app's link points at.
 */
interface UriRouter {
    fun route(uri: Uri, info: SubAppInfo?)
}
