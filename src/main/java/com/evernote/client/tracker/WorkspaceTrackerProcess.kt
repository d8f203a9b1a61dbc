/*
 * Routes main-process tracking events to Tracker2: custom events pass category, action, label,
 * value and custom dimensions through, while every screen view is recorded as a page view with a
 * null page.
 */
package com.evernote.client.tracker

import com.evernote.android.arch.appstart.AppProcess
import tracking.event.MainProcessTracker
import tracking.event.TrackingEvent

class WorkspaceTrackerProcess(process: AppProcess) : MainProcessTracker(process) {
    override fun dispatch(event: TrackingEvent) {
        when (event) {
            is TrackingEvent.CustomEvent -> Tracker2.trackEvent(
                event.category,
                event.action,
                event.label,
                event.value,
                event.customDimensions
            )
            is TrackingEvent.ScreenViewEvent -> Tracker2.trackPageView(null)
        }
    }
}
