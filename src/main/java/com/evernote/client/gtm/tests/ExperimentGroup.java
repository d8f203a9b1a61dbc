package com.evernote.client.gtm.tests;

/**
 * One group of a split test; its name is the value that the test's configuration serves.
 */
public interface ExperimentGroup {

    String getGroupName();
}
