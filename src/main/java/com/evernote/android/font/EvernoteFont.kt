/*
 * Lists the app's fonts, each loaded either from a bundled font resource or by a family name read
 * from a string resource plus a style. `getTypeface` loads the font on first use and caches it in
 * the constant. Because enum constants are single instances, that cache is shared across the whole
 * process. Any load failure is logged and replaced by `Typeface.DEFAULT`, and that fallback is
 * cached too.
 */
package com.evernote.android.font

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.obnevio.oldEverTask.R
import app.log2.LogRouter

/**
 * -1 in `fontRes` marks "no font resource"; every ROBOTO entry keeps it and goes down the
 * family-name path with its own style.
 */
enum class EvernoteFont(@FontRes private val fontRes: Int = -1,
                        @StringRes private val stringFontRes: Int = -1,
                        private val style: Int = Typeface.NORMAL) {

    PUCK(R.font.evernote_puck_regular),

    PUCK_LIGHT(R.font.evernote_puck_light),

    ROBOTO_REGULAR(
        stringFontRes = R.string.roboto_regular
    ),

    ROBOTO_ITALIC(
        stringFontRes = R.string.roboto_regular,
        style = Typeface.ITALIC
    ),

    ROBOTO_BOLD(
        stringFontRes = R.string.roboto_regular,
        style = Typeface.BOLD
    ),

    ROBOTO_BOLD_ITALIC(
        stringFontRes = R.string.roboto_regular,
        style = Typeface.BOLD_ITALIC
    ),

    ROBOTO_LIGHT(
        stringFontRes = R.string.roboto_light
    ),

    ROBOTO_LIGHT_ITALIC(
        stringFontRes = R.string.roboto_light,
        style = Typeface.ITALIC
    ),

    ROBOTO_THIN(
        stringFontRes = R.string.roboto_thin
    ),

    ROBOTO_THIN_ITALIC(
        stringFontRes = R.string.roboto_thin,
        style = Typeface.ITALIC
    ),

    ROBOTO_CONDENSED(
        stringFontRes = R.string.roboto_condensed
    ),

    ROBOTO_CONDENSED_ITALIC(
        stringFontRes = R.string.roboto_condensed,
        style = Typeface.ITALIC
    ),

    ROBOTO_CONDENSED_BOLD(
        stringFontRes = R.string.roboto_condensed,
        style = Typeface.BOLD
    ),

    ROBOTO_CONDENSED_BOLD_ITALIC(
        stringFontRes = R.string.roboto_condensed,
        style = Typeface.BOLD_ITALIC
    ),

    ROBOTO_BLACK(
        stringFontRes = R.string.roboto_black
    ),

    ROBOTO_BLACK_ITALIC(
        stringFontRes = R.string.roboto_black,
        style = Typeface.ITALIC
    ),

    ROBOTO_MEDIUM(
        stringFontRes = R.string.roboto_medium
    ),

    ROBOTO_MEDIUM_ITALIC(
        stringFontRes = R.string.roboto_medium,
        style = Typeface.ITALIC
    );

    /**
     * Set only inside `getTypeface`; once set, it is returned for every caller regardless of the
     * context they pass.
     */
    private lateinit var typeface: Typeface

    fun getTypeface(context: Context): Typeface {
        // Calls made after the field is set skip both the lock and the loading; the context is
        // only used on the loading call.
        if (!::typeface.isInitialized) {
            synchronized(this) {
                typeface = try {
                    if (fontRes >= 0) {
                        // `getFont` may return null, which also falls back to the default
                        // typeface.
                        ResourcesCompat.getFont(context, fontRes) ?: Typeface.DEFAULT
                    } else {
                        Typeface.create(context.getString(stringFontRes), style)
                    }
                } catch (throwable: Throwable) {
                    // Any failure, such as a missing resource, is logged and not rethrown, so
                    // callers always receive a typeface.
                    LogRouter.log(Log.ERROR, null, throwable, null)
                    Typeface.DEFAULT
                }
            }
        }

        return typeface
    }
}
