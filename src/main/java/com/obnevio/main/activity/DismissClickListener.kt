/*
 * Hides the promotion floating view on tap and, in default preferences, stores the start of the
 * current day as the popup time and turns the popup flag off.
 */
package com.obnevio.main.activity

import android.view.View
import com.evernote.AppPreferences

class DismissClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        MainActivity.promotionFloatingViewContainerOf(activity).visibility = View.GONE
        // midnight (UTC) of the current day
        AppPreferences.getDefaultPreferences().edit().putLong(activity.getPopupTimeKey(), System.currentTimeMillis() - System.currentTimeMillis() % ONE_DAY).apply()
        AppPreferences.getDefaultPreferences().edit().putBoolean(activity.getPopupEnableKey(), false).apply()
    }

    companion object {
        /**
         * 86,400,000 ms; the Int product fits before it is converted to Long.
         */
        private const val ONE_DAY = (24 * 60 * 60 * 1000).toLong()
    }
}
