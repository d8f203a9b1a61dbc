/*
 * Reads the channel version saved in the private "update_channel_info" preferences each time it is
 * called, giving -1 when none is saved.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;

import java.util.concurrent.Callable;

class ChannelVersionCallable implements Callable {

    ChannelVersionCallable(final UpdateChecker checker) {
    }

    @Override
    public Object call() throws Exception {
        return Evernote.getAppContext().getSharedPreferences("update_channel_info", Context.MODE_PRIVATE).getInt("channel_version_key", -1);
    }
}
