/*
 * Lets code ask whether an activity has exited and get the activity itself.
 */
package com.evernote.ui;

import android.app.Activity;

public interface ActivityExitable {
    boolean isExited();

    Activity self();
}
