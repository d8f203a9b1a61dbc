package com.evernote.ui;

/**
 * A screen whose content the user can refresh by pulling it down.
 */
public interface PullToRefreshSupport {

    void onRefresh();
}
