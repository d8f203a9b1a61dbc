/*
 * Listener for an async reminder-add task on a note list. Each callback returns early once the
 * fragment is detached from its activity, and otherwise turns off forced progress. On completion,
 * an exception leads to a failure toast and a logged warning. A success logs the reminder time,
 * shows a toast only if showToast is set, and touches the reminder service.
 */
package com.evernote.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.util.ViewAndStringUtils;

class ReminderAddCallback implements AsyncTaskListener {

    final NoteListFragment fragment;
    /**
     * The reminder time, used here only in the success log line.
     */
    final long time;
    /**
     * When false, a success produces only the log line and the service touch, with no toast.
     */
    final boolean showToast;

    ReminderAddCallback(NoteListFragment fragment, long time, boolean showToast) {
        this.fragment = fragment;
        this.time = time;
        this.showToast = showToast;
    }

    @Override
    public void onStarted() {
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        fragment.setForceProgress(false);
        ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    @Override
    public void onCompleted(Exception e, Object result) {
        // A detached fragment gets no toast or progress change.
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        fragment.setForceProgress(false);
        if (e != null) {
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            NoteListFragment.Companion.getLOGGER().warn("reminder: could not be added", e);
        } else {
            // Logs "reminder:" followed by the time value.
            ViewAndStringUtils.appendLongAndLog(new StringBuilder("reminder:"), time,
                    NoteListFragment.Companion.getLOGGER(), null);
            if (showToast) {
                ToastUtils.showResourceAtGravity(R.string.reminder_added, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            }
            // Reached only on success, after the UI feedback.
            ReminderUtil.touchReminderService();
        }
    }
}
