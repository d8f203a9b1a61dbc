/*
 * Supplies edit-bar colors: resolveEditBarColor returns a fixed green for supernotes and the
 * resource color otherwise. A separate override color is simply stored and handed back.
 */
package app.editbar

import android.content.Context
import android.graphics.Color
import com.evernote.Evernote
import com.obnevio.oldEverTask.R

object ColorHelper {
    private val brandGreen: Int = Color.parseColor("#00BF66")

    /**
     * Color stored through [setOverrideColor] and returned by [getOverrideColor]
     */
    private var override_color: Int = 0

    /**
     * Runs when the object is first used, so Evernote.getAppContext must return a context by then.
     */
    init {
        val context: Context = Evernote.getAppContext()
        context.getResources().getColor(R.color.supernote_edit_bar_icon)
    }

    /**
     * Returns 0 until setOverrideColor has been called.
     */
    @JvmStatic
    fun getOverrideColor(): Int {
        return override_color
    }
    @JvmStatic
    fun resolveEditBarColor(context: Context, isSupernote: Boolean): Int {
        if (isSupernote) {
            return brandGreen
        } else {
            return context.resources.getColor(R.color.supernote_edit_bar_icon)
        }

    }

    @JvmStatic
    fun setOverrideColor(color: Int) {
        override_color = color
    }
}
