package com.evernote.ui

import android.preference.Preference
import com.bumptech.glide.f_2
import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.Experiment

/**
 * Sets the chosen group as an override, with the default group as fallback.
 */
class ExperimentGroupChangeListener(private val activity: SplitTestPreferenceActivity,
                                    private val experiment: Experiment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        (experiment as BaseExperiment).setOverriddenGroup(
                f_2.P(experiment.groups,
                        newValue as String, experiment.defaultGroup))
        SplitTestPreferenceActivity.refreshScreen(activity)
        // Returning false stops the preference from storing the new value itself; the screen
        // refresh shows the override.
        return false
    }
}
