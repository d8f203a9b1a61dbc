// Stand-in for the app maker's job scheduler library: the system services a job could be handed to.
package com.evernote.android.job;

/**
 * This scheduler runs every job in the app's own process (a Handler for the wait, a worker thread for the work),
 * so turning one of these off changes nothing but what {@link JobConfig#isApiEnabled} reports.
 */
public enum JobApi {
    /** Play services' network manager. */
    GCM
}
