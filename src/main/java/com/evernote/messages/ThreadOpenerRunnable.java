/*
 * Looks up the account's unread messages on the thread that runs it, then chooses a destination on
 * the UI thread. With no unread messages it starts nothing; when they span more than one thread it
 * opens a search screen; otherwise it opens that one thread's message screen. Whenever unread
 * messages exist, it marks work chat onboarding as shown and starts the chosen screen. Afterwards
 * it dismisses the loading activity unless the activity has already exited.
 */
package com.evernote.messages;

import android.content.Intent;

import app.prilator.TaskNavigation;

import com.evernote.messaging.MessageUtil;

import java.util.List;

/**
 * Opens the unread work chat thread, or the thread list, after onboarding.
 */
class ThreadOpenerRunnable implements Runnable {

    final WorkChatLoadingActivity activity;

    ThreadOpenerRunnable(WorkChatLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        /*
         * Query unread messages
         */
        final List<MessageUtil.MessageInfo> threads = activity.getAccount().getMessageUtil().getUnreadMessages(0L);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // For an exited activity no screen is started and dismissWithResult is not called.
                if (activity.isExited()) {
                    return;
                }

                Intent intent;
                if (null == threads || threads.isEmpty()) {
                    if (WorkChatLoadingActivity.DEBUG) WorkChatLoadingActivity.logger.debug("No unread message", null);
                } else {
                    boolean twoThreads = false;
                    long threadId = threads.get(0).threadId;
                    // Compares each thread id with the first one. For example, ids 7, 7, 9 stop at
                    // the third entry and choose the search screen, while 7, 7 open thread 7.
                    for (int i = 1; i < threads.size(); i++) {
                        if (threads.get(i).threadId != threadId) {
                            twoThreads = true;
                            break;
                        }
                    }

                    if (twoThreads) {
                        if (WorkChatLoadingActivity.DEBUG) WorkChatLoadingActivity.logger.debug("More than one thread", null);
                        intent = TaskNavigation.INSTANCE.taskSearchIntent(activity);
                    } else {
                        /** Open message thread page */
                        if (WorkChatLoadingActivity.DEBUG) WorkChatLoadingActivity.logger.debug("Just one thread", null);
                        intent = new Intent();
                        intent.setAction("com.obnevio.action.VIEW_MESSAGE_THREAD");
                        intent.putExtra("FRAGMENT_ID", 3750);
                        intent.setClass(activity, TaskNavigation.MessageThreadRouter.INSTANCE.messageThreadActivityClass());
                        intent.putExtra("ExtraThreadId", threadId);

                        intent.putExtra("view_new_message", "from_work_chat_onboarding");
                    }
                    activity.getAccount().getClientHelper().workChatOnboardingShown.set(Boolean.TRUE);
                    activity.startActivity(intent);
                }

                activity.dismissWithResult();
            }
        });
    }
}
