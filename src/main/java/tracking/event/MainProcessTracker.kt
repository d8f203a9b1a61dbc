/*
 * Base for trackers that send TrackingEvents and can only be built in the main process.
 */
package tracking.event

import app.eventbus.EventSender
import com.evernote.android.arch.appstart.AppProcess

abstract class MainProcessTracker(process: AppProcess): EventSender<MainProcessTracker, TrackingEvent>() {
    init {
        // In any other process construction throws IllegalArgumentException, so no instance can
        // exist there.
        require(process == AppProcess.MAIN) {
            "Tracking is only allowed in the main process"
        }
    }
}
