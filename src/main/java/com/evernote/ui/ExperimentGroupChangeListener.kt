/*
 * Sets the group picked in a split-test preference as the experiment's overridden group, then
 * rebuilds the preference screen.
 */
package com.evernote.ui

import android.preference.Preference
import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.ExperimentGroup

class ExperimentGroupChangeListener(private val activity: SplitTestPreferenceActivity,
                                    private val experiment: Experiment<*>) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        val baseExperiment = experiment as BaseExperiment<ExperimentGroup>
        // The new value is matched by group name; a name that matches no group falls back to the
        // experiment's default group.
        baseExperiment.setOverriddenGroup(
                baseExperiment.groups.firstOrNull { it.groupName == newValue as String } ?: baseExperiment.defaultGroup)
        activity.buildPreferenceScreen()
        // Returning false stops the preference from storing the value itself; the rebuilt screen
        // shows the override.
        return false
    }
}
