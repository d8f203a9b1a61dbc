/*
 * A preference screen loaded from home_recommend_banner_preferences. Each click on the toggle
 * keyed HOME_RECOMMEND_BANNER_ON_OFF is reported to Tracker2 as an on or off event. The listener
 * is a stateless singleton object, so it holds no reference to the fragment.
 */
package com.evernote.ui.widget

import android.os.Bundle
import android.preference.Preference
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.EvernoteCheckBoxPreference
import com.evernote.ui.EvernotePreferenceFragment
import com.obnevio.oldEverTask.R

class HomeRecommendBannerPreferenceFragment : EvernotePreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.home_recommend_banner_preferences)
        // If no preference has this key, the safe call leaves it without a listener.
        findPreference("HOME_RECOMMEND_BANNER_ON_OFF")?.onPreferenceClickListener = BannerToggleClickListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object BannerToggleClickListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference?): Boolean {
            // The preference is assumed to be an EvernoteCheckBoxPreference, and any other type
            // throws. The checkbox has already toggled by the time this listener runs, so
            // isChecked reads the new state.
            if ((preference as EvernoteCheckBoxPreference).isChecked){
                Tracker2.trackEvent("user_setting", "Recommended_banner", "on", 0L)
            } else {
                Tracker2.trackEvent("user_setting", "Recommended_banner", "off", 0L)
            }
            return true
        }
    }

}
