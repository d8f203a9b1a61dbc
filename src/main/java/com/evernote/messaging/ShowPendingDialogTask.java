/*
 * Chooses between showing dialog 3842 and checking whether a topic is needed. The dialog is shown
 * only when the pager's info fragment has thread info with at least one primary or secondary
 * profile.
 */
package com.evernote.messaging;

class ShowPendingDialogTask implements Runnable {
    final MessageThreadFragment threadFragment;
    final MessageThreadInfoFragment infoFragment;

    ShowPendingDialogTask(MessageThreadFragment threadFragment, MessageThreadInfoFragment infoFragment) {
        this.threadFragment = threadFragment;
        this.infoFragment = infoFragment;
    }

    @Override
    public void run() {
        final MessagePagerAdapter adapter = threadFragment.pagerAdapter;
        if (adapter != null) {
            final MessageThreadInfoFragment shownInfo = adapter.getInfoFragment();
            // A missing info fragment, missing thread info, or primary and secondary profile lists
            // that are both null or empty all lead to the topic check.
            if (shownInfo == null || shownInfo.threadInfo == null
                    || (
                    (shownInfo.threadInfo.primaryProfiles == null || shownInfo.threadInfo.primaryProfiles.size() <= 0)
                            && (shownInfo.threadInfo.secondaryProfiles == null || shownInfo.threadInfo.secondaryProfiles.size() <= 0)
            )
                    ) {
                threadFragment.checkIfSetTopicNeeded();
            } else {
                threadFragment.betterShowDialog(3842);
                // The info fragment's refresh callback is cleared once the dialog is shown.
                infoFragment.refreshCallback = null;
            }
        } else {
            threadFragment.checkIfSetTopicNeeded();
        }
    }
}
