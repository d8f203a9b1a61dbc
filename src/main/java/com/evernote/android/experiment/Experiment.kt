package com.evernote.android.experiment

/**
 * An experiment: its name, the group that applies when no other can be resolved, and the group
 * that applies now.
 */
interface Experiment<T : ExperimentGroup> {
    val experimentName: String
    val defaultGroup: T
    fun getGroup(): T
}
