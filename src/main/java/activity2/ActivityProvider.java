/*
 * Supplies an Android Activity to callers, along with whether it is currently active.
 */
package activity2;

import android.app.Activity;

public interface ActivityProvider {
    Activity getActivity();

    boolean isActive();
}
