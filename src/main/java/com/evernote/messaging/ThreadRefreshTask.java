/*
 * Runnable that asks the owner's fragment to refresh the thread whose id was given at
 * construction.
 */
package com.evernote.messaging;

/**
 * refreshes a particular thread
 */
class ThreadRefreshTask implements Runnable {
    final long threadId;
    final MessageThreadFragment.ThreadFragmentCallbacksImpl owner;

    ThreadRefreshTask(MessageThreadFragment.ThreadFragmentCallbacksImpl owner, long threadId) {
        this.owner = owner;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        owner.fragment.refreshThread(threadId);
    }
}
