package com.evernote.util;

import java.util.List;

import app.reflect.TypeToken;

/**
 * Gson type token for the channel detail list; the constructor keeps nothing from its argument.
 */
class NoteSummaryTask extends TypeToken<List<UpdateChecker.ChannelInfo>> {
    NoteSummaryTask(ChannelInfoDownloader channelInfoDownloader) {
    }
}
