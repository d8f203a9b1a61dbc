/*
 * Callback for the feeds background-URL HTTP request that only logs the response message on
 * success and on failure and keeps no state.
 */
package com.evernote.ui;

import httpcallback.HttpCallback2;

class FeedsBgUrlCallback extends HttpCallback2 {

    FeedsBgUrlCallback(HomePageActivity activity) {
    }

    @Override
    public void onFailure(int code, String msg) {
        EvernoteActivity.LOGGER.info("feeds_bg_url : onFailure " + msg, null);
    }

    @Override
    public void onSuccess(int code, String msg) {
        EvernoteActivity.LOGGER.info("feeds_bg_url : onSuccess " + msg, null);
    }
}
