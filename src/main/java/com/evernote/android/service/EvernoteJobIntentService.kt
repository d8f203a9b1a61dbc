/*
 * Enqueues work for JobIntentService subclasses. The job id comes from the jobIds table for the
 * service class. The intent is queued with the application context, and a failed enqueue is logged
 * rather than thrown.
 */
package com.evernote.android.service

import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import com.evernote.Evernote
import app.jobs.jobIds
import app.log2.LogRouter

abstract class EvernoteJobIntentService : JobIntentService() {
    companion object {
        @JvmStatic
        fun enqueue(c: Class<out EvernoteJobIntentService>?, intent: Intent) {
            // A class missing from jobIds, including a null class, throws here before anything is
            // queued.
            val jobId = jobIds[c] ?: throw IllegalArgumentException("Add $c to jobIds")

            try {
                enqueueWork(Evernote.getAppContext(), c!!, jobId, intent)
            } catch (e: Exception) {
                if (LogRouter.isLoggable(Log.ERROR, null)) {
                    LogRouter.log(Log.ERROR, null, e, "Couldn't enqueue job $jobId")
                }
            }
        }
    }
}
