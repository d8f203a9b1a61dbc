package com.evernote.sharing.qzone;

/** A presenter that builds a share dialog for its host (the Qzone share). */
public interface SharePresenter {
}
