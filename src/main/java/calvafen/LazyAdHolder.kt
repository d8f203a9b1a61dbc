package calvafen

import android.view.View
import android.view.ViewGroup

/**
 * Holds the ad view that a screen shows, made when first needed. The ad services get a plain
 * stand-in here (no ad loads), so the holder only releases its view when the screen goes.
 */
object LazyAdHolder {

    var adView: View? = null

    /** Takes the ad view out of its parent and drops it, so the closed screen is not held. */
    fun cleanup() {
        val view = adView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        adView = null
    }
}
