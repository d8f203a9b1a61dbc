/*
 * Takes a list of update channels, stores it on the owning checker, tells the checker's listener
 * whether an update is needed, and then, unless skipApply is set, asks the checker for update
 * info.
 */
package com.evernote.util;

import java.util.List;

import io.reactivex.functions.Consumer;

class ListResultConsumer implements Consumer<Object> {
    final UpdateChecker owner;
    final int mode;
    final boolean skipApply;

    ListResultConsumer(UpdateChecker checker, int mode, boolean skipApply) {
        this.owner = checker;
        this.mode = mode;
        this.skipApply = skipApply;
    }

    @Override
    public void accept(Object value) throws Exception {
        List updateChannels = (List) value;
        owner.channelList = updateChannels;

        int cvn_mode = this.mode;
        boolean changed = UpdateChecker.saveChannels(owner, updateChannels);
        if (changed) {
            // When the saved channels change, mode 2 replaces the constructor's mode for both the
            // listener and the request.
            cvn_mode = 2;
        }
        if (owner.resultListener != null) {
            if (owner.channelList != null) {
                owner.resultListener.onUpdateChecked(UpdateChecker.shouldUpdate(owner, cvn_mode));
            } else {
                owner.resultListener.onError();
            }
        }

        if (!this.skipApply) {
            owner.requestUpdateInfo(cvn_mode);
        }
    }
}
