package com.evernote.client.tracker

/** Tracking calls that the app's entry points share. */
object TrackingHelper {

    /** Logs that the app was opened through the deep link [url]. */
    @JvmStatic
    fun trackDeepLink(url: String) {
        Tracker2.trackEvent("deep_link", "opened", url)
    }
}
