/*
 * Timer task that ends a tracking session if Tracker2 counts no running activities when it fires.
 * It clears sessionStartTime and runs the inactive tasks, and in every case it drops its own
 * sessionEndTask reference, all while holding the Tracker2 class lock.
 */
package com.evernote.client.tracker;

import com.evernote.Evernote;

import java.util.TimerTask;

class SessionEndTask extends TimerTask {

    @Override
    public void run() {
        try {
            // Uses the Tracker2 class monitor, so this check does not interleave with other code
            // synchronized on that class.
            synchronized (Tracker2.class) {
                if (Tracker2.activityCount == 0) {
                    // the session truly ended
                    Tracker2.sessionStartTime = 0;
                    try {
                        Evernote.runInactiveTasks();
                    } catch (Throwable ex2) {
                        Tracker2.log.warn("runInactiveTasks-ignore", ex2);
                    }
                } else {
                    Tracker2.log.debug("not ending session:", null);
                }
                // The task is cancelled in both branches and the static reference is cleared, so
                // it runs once and Tracker2 no longer holds it.
                cancel();
                Tracker2.sessionEndTask = null;
            }
        } catch (Throwable ex) {
            // Any failure is logged instead of being thrown out of the timer thread.
            Tracker2.log.warn("trackActivityStop:timer", ex);
        }
    }
}
