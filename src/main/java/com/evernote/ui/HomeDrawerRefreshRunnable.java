/*
 * Deferred refresh of the home drawer: run() asks the held HomeDrawerFragment to reload its
 * groups.
 */
package com.evernote.ui;

class HomeDrawerRefreshRunnable implements Runnable {

    final HomeDrawerFragment fragment;

    HomeDrawerRefreshRunnable(HomeDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.reloadGroups();
    }
}
