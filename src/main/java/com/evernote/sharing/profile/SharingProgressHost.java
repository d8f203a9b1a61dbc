/*
 * Host contract to hide the progress indicator and supply the owning Activity.
 */
package com.evernote.sharing.profile;

import android.app.Activity;

public interface SharingProgressHost {
    void hideProgress();

    Activity getActivity();
}
