package com.evernote.ui.landing;

/**
 * Host activity that provides bootstrap info and registration urls.
 */
public interface BootstrapHost {
    /**
     * Starts the request for registration URLs; the results arrive later.
     */
    void requestRegistrationUrls();
    void getBootstrapInfo();
    String getDeviceEmailList();
    String getUsedEmailList();

    boolean hasValidBootstrapInfo();
    String getBootstrapError();
}
