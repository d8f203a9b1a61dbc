/*
 * Gates every report on a started flag and tags each event with the app name and a user type built
 * from three caller-set flags. Events go to Tracker2 as they are. Load timings go under the
 * "performance" category, with method and file type as the label.
 */
package tracking;

import android.content.Context;

import com.evernote.client.tracker.Tracker2;

/**
 * Reports what happens in image and PDF markup to the app's analytics, with the kind of user
 * (premium, subscribed, business) as a further label part. Nothing is sent after stop, until the
 * next start.
 */
public class MarkupTracker {
    private final String appName;
    /**
     * Starts true, so events are sent even before any call to start.
     */
    private boolean started = true;
    private boolean premium;
    private boolean subscribed;
    private boolean business;

    public MarkupTracker(Context context, String appName) {
        this.appName = appName;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    private String userType() {
        // Premium wins over business, and business over subscribed. With premium and business both
        // set the tag reads "premium"; with none set it reads "basic".
        return premium ? "premium" : business ? "business" : subscribed ? "subscribed" : "basic";
    }

    public void track(AnalyticsEvent event) {
        trackEvent(event);
    }

    public void trackEvent(AnalyticsEvent event) {
        if (started && event != null) {
            Tracker2.trackEvent(event.getCategory(), event.getAction(), event.getLabel(), event.getValue(),
                    appName + ":" + userType());
        }
    }

    public void trackScreen(ScreenEvent event) {
        if (started && event != null) {
            Tracker2.trackScreen(event.getName());
        }
    }

    public void trackLoad(LoadEvent event) {
        if (started && event != null) {
            // The label joins method and file type with a comma, so "background" and "pdf" give
            // "background,pdf".
            Tracker2.trackEvent("performance", event.getAction(), event.getMethod() + "," + event.getFileType(),
                    event.getDuration(), appName + ":" + userType());
        }
    }
}
