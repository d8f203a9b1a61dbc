package com.evernote.android.experiment.firebase

import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.ExperimentGroup
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * An experiment that gets its configuration information from firebase config.
 */
abstract class FirebaseExperiment<T : ExperimentGroup>(
    private val firebaseExperimentCoordinator: FirebaseConfigCoordinator
) : BaseExperiment<T>(firebaseExperimentCoordinator.context, firebaseExperimentCoordinator.tracker) {

    private val group: Lazy<T> = lazy {
        // Computed once on first use; later config updates reach only the stream, not loadGroup.
        getGroupFromFirebase(this)
    }

    /**
     * The source of the group is the coordinator's update stream. Each time the coordinator
     * updates the config settings this stream will update.
     */
    private val firebaseGroupStream: Observable<T> = firebaseExperimentCoordinator.updateSignalStream
        .map(Function {
            // Recomputed on every update signal, so a fresh config can move the experiment to a
            // new group.
            getGroupFromFirebase(this)
        })

    override val groupSource: Observable<T>
        get() = firebaseGroupStream

    override fun loadGroup(): T {
        return group.value
    }

    companion object {

        internal fun <T : ExperimentGroup> getGroupFromFirebase(experiment : FirebaseExperiment<T>): T {
            val groups: List<T> = experiment.groups
            val groupName = experiment.firebaseExperimentCoordinator.resolveGroupName(experiment)
            // If the group name is invalid then the default group is used.
            val defaultGroup: T = experiment.defaultGroup
            // Falls back to the default group when no group matches the name.
            return groups.firstOrNull { it.groupName == groupName } ?: defaultGroup
        }
    }
}
