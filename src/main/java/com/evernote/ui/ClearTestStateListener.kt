package com.evernote.ui

import android.preference.Preference
import com.evernote.client.gtm.tests.BaseGroupTest

/**
 * A click clears the saved state of one test, so it is allocated afresh.
 */
class ClearTestStateListener(private val test: BaseGroupTest<*>) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference?): Boolean {
        test.clearSavedTestState()
        return true
    }
}
