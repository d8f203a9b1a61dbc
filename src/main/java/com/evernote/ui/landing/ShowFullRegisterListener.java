/*
 * Expands RegistrationFragment to its full registration page. It sets mShowFullRegisterPage,
 * builds the full layout, then calls fragmentWillBeShown with TRUE.
 */
package com.evernote.ui.landing;

import android.view.View;

class ShowFullRegisterListener implements View.OnClickListener {

    final RegistrationFragment fragment;

    ShowFullRegisterListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mShowFullRegisterPage = true;
        fragment.showFullRegisterLayout();
        fragment.fragmentWillBeShown(Boolean.TRUE);
    }
}
