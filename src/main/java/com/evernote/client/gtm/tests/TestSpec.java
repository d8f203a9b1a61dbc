package com.evernote.client.gtm.tests;

/**
 * Public interface for test specs
 */
public interface TestSpec<T extends ExperimentGroup> {

    /**
     * Determine if the corresponding device/user should be included in this test
     */
    boolean shouldIncludeDeviceInTest();

    /**
     * Returns the default result for this test
     */
    T getDefaultGroup();
}
