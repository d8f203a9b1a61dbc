/*
 * Delayed task that repeats the pre-share request unless the activity weakly held by the sharer's
 * handler has been collected or destroyed, so a late retry never touches a dead screen.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;

class RetryShareRunnable implements Runnable {
    final WeChatMiniProgramSharer sharer;

    RetryShareRunnable(WeChatMiniProgramSharer sharer) {
        this.sharer = sharer;
    }

    @Override
    public void run() {

        final Activity activity = sharer.handler.activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        sharer.requestPreShare();
    }
}
