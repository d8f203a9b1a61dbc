/*
 * Receives the result of a QQ login. On completion it copies the access token and openid onto the
 * presenter and into default preferences. It then either restarts publishing or shows the auth
 * dialog, depending on QzonePresenter.hasParams. Cancel and error do nothing.
 */
package com.evernote.sharing.qzone;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.Global2;

import org.json.JSONException;
import org.json.JSONObject;

class QqLoginListener implements com.tencent.tauth.IUiListener {
    final QzonePresenter presenter;

    QqLoginListener(QzonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(com.tencent.tauth.UiError e) {
    }

    @Override
    public void onComplete(Object response) {
        QzonePresenter.log.debug("qqLogin: complete", null);
        if (Global2.features().isDebugLoggingEnabled()) {
            QzonePresenter.log.debug("qqLogin: complete", null);
        }

        Tracker2.trackEvent("share", "authorized_qq_success", "share_qzone", 1L);

        // If "access_token" or "openid" is missing, getString throws and the rest of the try is
        // skipped, so openKey may change while openId and the stored preferences keep their old
        // values.
        final JSONObject tmp = (JSONObject) response;
        try {
            this.presenter.openKey = tmp.getString("access_token");
            tmp.optLong("expires_in");
            this.presenter.openId = tmp.getString("openid");

            AppPreferences.writeDefaultString("QZONE_OPENID_KEY", this.presenter.openId);
            AppPreferences.writeDefaultString("QZONE_OPENKEY_KEY", this.presenter.openKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs even when parsing failed; on success publishing restarts with the presenter's
        // current republishCount.
        if (QzonePresenter.hasParams(presenter)) {
            presenter.startPublish(presenter.republishCount);
        } else {
            QzonePresenter.showAuthDialog(presenter);
        }
    }

}
