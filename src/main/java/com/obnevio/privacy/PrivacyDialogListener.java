package com.obnevio.privacy;

/**
 * Told by the privacy dialog which button closed it.
 */
public interface PrivacyDialogListener {

    void onAgree();

    void onRefuse();
}
