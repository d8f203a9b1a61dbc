/*
 * Applies the app's day/night setting to AppCompat, reports the effective theme name, and logs the
 * setting as an analytics event. On API 29 and later, a follow-system preference hands the choice
 * to the OS. Below 29, or when that preference is off, only the dark-theme preference decides.
 * getThemeName repeats the same decision, so it agrees with what applyThemeSetting set.
 */
package app.ui

import android.os.Build
import android.utils.isNightModeEnabled
import android.app.UiModeManager
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.client.tracker.Tracker2 as EventTracker
import com.obnevio.privacy.PrivacyManager

object ThemeHelper {
    private fun applyNightMode() {
        if (Pref.USE_DARK_THEME.value) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    @JvmStatic
    fun applyThemeSetting() {
        // runCatching discards any failure, including one from tracking, without logging it.
        kotlin.runCatching {
            if (Build.VERSION.SDK_INT < 29) {
                applyNightMode()
            } else {
                val isFollowSystem = Pref.USE_FOLLOW_SYSTEM.value
                if (isFollowSystem) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    applyNightMode()
                }
            }
            // Tracking runs only after the mode is set, so it is skipped if setting the mode
            // threw.
            trackDarkMode()
        }
    }

    private fun currentThemeName(): String {
        return if (Pref.USE_DARK_THEME.value) "dark" else "light"
    }

    @JvmStatic
    fun getThemeName(): String {
        if (Build.VERSION.SDK_INT < 29) {
            return currentThemeName()
        }

        return if (Pref.USE_FOLLOW_SYSTEM.value) {
            val context = Evernote.getEvernoteApplicationContext()
            // In follow-system mode the answer comes from the application context's current night
            // state, not from the dark-theme preference.
            if (context.isNightModeEnabled()) {
                "dark"
            } else {
                "light"
            }
        } else {
            currentThemeName()
        }
    }

     @JvmStatic
     fun isDarkTheme() = getThemeName() == "dark"

    private fun trackDarkMode() {
        if (!PrivacyManager.isPrivacyAgreed()) return
        // Below API 29 the manual event is sent even if the follow-system preference is on, since
        // that preference is not applied there.
        if (Build.VERSION.SDK_INT < 29) {
            trackManualDarkMode()
        } else {
            if (Pref.USE_FOLLOW_SYSTEM.value) {
                val map: MutableMap<String, String> = HashMap()
                val uiModeManager = Evernote.getEvernoteApplicationContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
                // A UiModeManager night mode of 2 is logged as dark_system_mode; anything else, or
                // a missing service, is logged as normal_system_mode.
                if (uiModeManager != null && uiModeManager.nightMode == 2) {
                    map["ui_mode"] = "dark_system_mode"
                } else {
                    map["ui_mode"] = "normal_system_mode"
                }
                map["android_system_version"] = "Android ${Build.VERSION.RELEASE}"
                EventTracker.trackEventWithData("android_darkmode", "app_darkmode", "app_follow_system_on", null, map)
            } else {
                trackManualDarkMode()
            }
        }
    }

    private fun trackManualDarkMode() {
        // The manual event records both the app preference and the system's mode; a dark
        // preference on a light system logs dark_manully_mode with normal_system_mode.
        val map: MutableMap<String, String> = HashMap()
        if (Pref.USE_DARK_THEME.value) {
            map["ui_mode"] = "dark_manully_mode"
        } else {
            map["ui_mode"] = "normal_manully_mode"
        }

        val uiModeManager = Evernote.getEvernoteApplicationContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        if (uiModeManager != null && uiModeManager.nightMode == 2) {
            map["android_system_ui_mode"] = "dark_system_mode"
        } else {
            map["android_system_ui_mode"] = "normal_system_mode"
        }

        map["android_system_version"] = "Android ${Build.VERSION.RELEASE}"
        EventTracker.trackEventWithData("android_darkmode", "app_darkmode", "app_follow_system_off", null, map)
    }
}
