package extras

import android.os.Bundle

/**
 * Arguments a list screen hands to a dialog that creates a home-screen shortcut to it: the screen
 * title and the intent extras the shortcut re-opens the screen with.
 */
private const val KEY_SCREEN_TITLE = "EXTRA_SCREEN_TITLE"
private const val KEY_FORWARDED_EXTRAS = "EXTRA_FORWARDED_EXTRAS"

fun setScreenTitle(bundle: Bundle, title: String?) {
    bundle.putString(KEY_SCREEN_TITLE, title)
}

fun setForwardedExtras(bundle: Bundle, extras: Bundle?) {
    bundle.putBundle(KEY_FORWARDED_EXTRAS, extras)
}

fun Bundle.getScreenTitle(): String? = getString(KEY_SCREEN_TITLE)

/** The forwarded extras, empty when none were set. */
fun Bundle.getForwardedExtras(): Bundle = getBundle(KEY_FORWARDED_EXTRAS) ?: Bundle()
