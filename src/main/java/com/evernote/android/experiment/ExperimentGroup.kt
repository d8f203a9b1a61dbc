package com.evernote.android.experiment

/**
 * One group of an experiment; its name is the value that the remote configuration serves.
 */
interface ExperimentGroup {
    val groupName: String
}
