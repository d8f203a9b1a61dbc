package com.evernote.sharing.qzone;

/** The Qzone share view: sign-in check and publishing with a chosen permission. */
public interface QzoneView {
}
