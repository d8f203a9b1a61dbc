/*
 * Click handler for cancelling: it sets the presenter's sendCancelled flag first, then dismisses
 * the presenter's dialog.
 */
package com.evernote.sharing.qzone;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final QzonePresenter presenter;

    CancelClickListener(QzonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View v) {
        presenter.sendCancelled = true;
        presenter.dialog.dismiss();
    }
}
