/*
 * Clicking an experiment's preference clears any overridden group, then rebuilds the split-test
 * preference screen so that it shows the change.
 */
package com.evernote.ui

import android.preference.Preference
import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.Experiment

class ExperimentClickListener(private val activity: SplitTestPreferenceActivity,
                              private val experiment: Experiment<*>) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference?): Boolean {
        (experiment as BaseExperiment<*>).setOverriddenGroup(null)
        activity.buildPreferenceScreen()
        // Returning false reports that the click was not handled.
        return false
    }

}
