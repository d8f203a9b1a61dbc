/*
 * Detects an app upgrade for each process. It compares the installed version code with the one
 * saved in preferences named after the process id, then saves the current code and name.
 */
package com.evernote.android.arch.appstart

import android.content.Context
import android.os.Build

class VersionCodeTracker(context: Context, process: AppProcess) {
    private val previousVersionCode: Long
    private val versionCode: Long

    init {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }

        val versionName = packageInfo.versionName ?: versionCode.toString()

        val prefs = context.getSharedPreferences("app_version_code_${process.id}", Context.MODE_PRIVATE)
        val previousVersionName: String? = prefs.getString("PREF_VERSION_NAME", null)
        // A missing long key falls back to an older int key, then to version_code in the default
        // preferences, and -1 means nothing was found.
        var previousVersionCodeLong = prefs.getLong("PREF_VERSION_CODE_LONG", -1)

        if (previousVersionCodeLong == -1L) {
            previousVersionCodeLong = prefs.getInt("PREF_VERSION_CODE", -1).toLong()
            if (previousVersionCodeLong == -1L) {
                previousVersionCodeLong =
                    context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                        .getInt("version_code", -1).toLong()
            }
        }

        // Capping at the current code hides downgrades: stored 15 with installed 12 gives 12,
        // which is not an upgrade.
        previousVersionCode = minOf(previousVersionCodeLong, versionCode)

        prefs
            .edit()
            .putLong("PREF_VERSION_CODE_LONG", versionCode)
            .putString("PREF_VERSION_NAME", versionName)
            .apply()
    }

    /**
     * Stored 10 with installed 12 gives true, and nothing stored (-1) gives false.
     */
    val isUpgraded
        get() = previousVersionCode > -1 && previousVersionCode < versionCode
}
