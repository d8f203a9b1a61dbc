package tracking;

import com.evernote.client.tracker.Tracker2;

/**
 * Records a page view for the screen that calls trackPageView (the wallet's payment screens call it from onCreate):
 * the page is named after the calling class.
 */
public class PageTracker {

    private static final PageTracker INSTANCE = new PageTracker();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public void trackPageView() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Tracker2.trackPageView(className.substring(className.lastIndexOf('.') + 1));
    }
}
