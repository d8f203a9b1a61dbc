/*
 * Lists the known sub apps. Each has the source value its links carry, its package, a launch
 * activity, a display-name string resource, and whether it can go back to that sub app.
 */
package com.obnevio.subapp.model

import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.obnevio.oldEverTask.R

/**
 * Keeps the constants from being removed during code shrinking.
 */
@Keep
enum class SubAppInfo(val source: String, val packageName: String? = null,
                      val targetActivity: String? = null, @param:StringRes val appNameRes: Int, val canBackSubApp: Boolean) {
    YX_BJ("obnevio", "com.obnevio", targetActivity = "com.evernote.ui.HomeActivity", appNameRes = R.string.app_name, canBackSubApp = false),
    /**
     * This is the only entry with canBackSubApp set to true.
     */
    EVER_TASK("evertask", "com.obnevio.oldEverTask", targetActivity = "com.evernote.ui.HomeActivity", appNameRes = R.string.subapp_name_evertask, canBackSubApp = true),
    VOICE_NOTE("voicenote", "com.obnevio.voicenote", targetActivity = "com.evernote.ui.HomeActivity", appNameRes = R.string.subapp_name_voicenote, canBackSubApp = false),
}
