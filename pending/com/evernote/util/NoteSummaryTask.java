package com.evernote.util;

import java.util.List;

/**
 * Typed as a task yielding channel info lists; the constructor keeps nothing from its argument.
 */
class NoteSummaryTask extends qd.a_2<List<UpdateChecker.ChannelInfo>> {
    NoteSummaryTask(ChannelInfoDownloader channelInfoDownloader) {
    }
}
