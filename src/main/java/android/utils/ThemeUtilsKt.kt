/*
 * Theme helpers that resolve theme attributes to resource ids and colors, and decide whether night
 * mode is active from the configuration, falling back to the AppCompat default night mode.
 */
@file:JvmName("ThemeUtilsKt")

package android.utils

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

@ColorInt
fun Context.getThemeColor(@AttrRes attributeResId: Int): Int {
    // The attribute must resolve to a color resource id, which ContextCompat then turns into a
    // packed ARGB int.
    val colorRes = resolveResourceId(attributeResId)
    return ContextCompat.getColor(this, colorRes)
}

fun Context.isNightModeEnabled(): Boolean {
    val nightMode: Boolean

    // A missing resources or configuration object counts as uiMode 0, which leads to the fallback
    // branch below.
    val nightModeFlags = resources?.configuration?.uiMode.let { it ?: 0 } and Configuration.UI_MODE_NIGHT_MASK

    when (nightModeFlags) {
        Configuration.UI_MODE_NIGHT_YES -> nightMode = true
        // Without a night configuration, fall back to the app-wide default mode
        else -> nightMode = when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_NO -> false
            AppCompatDelegate.MODE_NIGHT_YES -> true
            else -> false
        }
    }

    return nightMode
}

@AnyRes
fun Context.resolveResourceId(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    // Passing true follows references, so an attribute that points at another resource yields that
    // final resource's id.
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.resourceId
}
