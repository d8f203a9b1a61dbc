/*
 * Maps an experiment group to its group name, for use as a plain function.
 */
package com.evernote.ui

import com.evernote.android.experiment.ExperimentGroup

object ExperimentGroupNameFunction : (ExperimentGroup) -> String {
    override fun invoke(it: ExperimentGroup): String {
        return it.groupName
    }
}
