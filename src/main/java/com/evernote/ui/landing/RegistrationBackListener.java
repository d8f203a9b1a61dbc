/*
 * Routes a back button in RegistrationFragment to the activity's onBackPressed. The activity must
 * be a LandingActivityV7, or the cast fails.
 */
package com.evernote.ui.landing;

import android.view.View;

class RegistrationBackListener implements View.OnClickListener {

    final RegistrationFragment fragment;

    RegistrationBackListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((LandingActivityV7) fragment.activity).onBackPressed();
    }
}
