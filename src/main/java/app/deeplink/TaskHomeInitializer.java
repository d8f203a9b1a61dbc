package app.deeplink;

import android.app.Activity;

import com.evernote.engine.gnome.GnomeEngine;

/**
 * Starts the app's message engines once a first screen is up; the launch screens call it on a background
 * thread, shortly after they show.
 */
public final class TaskHomeInitializer {

    private TaskHomeInitializer() {
    }

    public static void initialize(Activity activity) {
        GnomeEngine.getInstance().initialize(activity.getApplicationContext());
    }
}
