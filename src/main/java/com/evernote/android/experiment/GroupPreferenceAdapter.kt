/*
 * Stores an experiment group in shared preferences by its groupName and maps the name back to one
 * of the experiment's groups.
 */
package com.evernote.android.experiment

import android.content.SharedPreferences
import android.utils.PreferenceAccessor

class GroupPreferenceAdapter<T : ExperimentGroup>(
    private val experiment: BaseExperiment<T>
) : PreferenceAccessor<T?> {

    /**
     * Returns null when nothing is stored or no current group has that name; the first match wins.
     */
    override fun read(prefs: SharedPreferences, key: String): T? {
        var group: T? = null
        val groupName = prefs.getString(key, null)
        if (groupName != null) {
            for (candidate in experiment.groups) {
                if (candidate.groupName == groupName) {
                    group = candidate
                    break
                }
            }
        }
        return group
    }

    override fun write(prefs: SharedPreferences, key: String, value: T?) {
        val group = value
        val editor = prefs.edit()
        if (group != null) {
            editor.putString(key, group.groupName)
        } else {
            // Null clears the key, so the override is gone.
            editor.remove(key)
        }
        editor.apply()
    }
}
