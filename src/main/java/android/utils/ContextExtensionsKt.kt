/*
 * Extension helpers on Context that convert dp to pixels, report screen orientation and send
 * broadcasts that go through one shared restriction step before being sent under a fixed receiver
 * permission.
 */
@file:JvmName("ContextExtensionsKt")

package android.utils

import android.content.Context
import android.content.Intent
import android.content.res.Configuration

/**
 * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives
 * 26.25 + 0.5 = 26.75, which becomes 26.
 */
fun Context.dpToPx(dp: Int): Int =
    (dp * resources.displayMetrics.density + 0.5f).toInt()

fun Context.isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Context.isPortrait() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

private val systemActions = listOf(
    "com.obnevio.action.SAVE_NOTE_DONE",
    "com.obnevio.action.NOTE_UPDATED_INTERNAL",
    "com.obnevio.action.NOTE_UPLOADED",
    "com.obnevio.action.LOGOUT_DONE.V2",
    "com.obnevio.action.LOGOUT_DONE",
    "com.obnevio.action.SYNC_DONE",
    "com.android.launcher.action.INSTALL_SHORTCUT"
)

// Limits the broadcast to the app's own package unless a package is already set or the action is a shared one
private fun Intent.applyPackageRestriction() {
    // An intent that already names a package keeps that package, so a caller can target another
    // app explicitly.
    if (`package` != null || action in systemActions) return
    `package` = "com.obnevio.oldEverTask"
}

fun Context.sendEvernoteBroadcast(intent: Intent) {
    intent.applyPackageRestriction()
    // Only receivers holding the given permission string get this broadcast.
    sendBroadcast(intent, "com.obnevio.oldEverTask.android.permission.APP_EVENT")
}

fun Context.sendOrderedEvernoteBroadcast(intent: Intent) {
    intent.applyPackageRestriction()
    // The ordered variant delivers to matching receivers one at a time, so each receiver can
    // affect what the next one sees.
    sendOrderedBroadcast(intent, "com.obnevio.oldEverTask.android.permission.APP_EVENT")
}
