/*
 * Tracks requests to upload a notebook's local changes. Each request is closed once the notebook
 * has a server USN, once its deadline passes, or on an error. Each request is checked on its own
 * background thread; if not yet uploaded it joins the pending list, and an upload thread of its
 * kind (ordinary or linked) is started only when none is recorded. When an upload thread ends, or
 * the handler fires at the earliest pending deadline, scheduleNextCheck re-examines every pending
 * request. The pending list and the two thread slots are read and changed only while holding the
 * scheduler's monitor.
 */
package com.evernote.ui.helper;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.ui.NotebookPickerFragment;
import com.evernote.util.UpdateGuidManager;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class NotebookUploadScheduler {

    /**
     * Runs one upload pass for either ordinary or linked notebook changes. Then, under the
     * scheduler lock, it clears its slot and rechecks pending requests, so that those it satisfied
     * are closed.
     */
    class UploadThread extends Thread {

        AccountInfo2 accountInfo;

        boolean linked;

        EvernoteSession session;

        BaseSession syncSession;

        @Override
        public void run() {
            try {
                if (linked) {
                    SyncService.uploadLinkedNotebookChanges(accountInfo.getAccount(), true, true, session, syncSession.getSyncConnection());
                } else {
                    SyncService.uploadNotebookChanges(accountInfo.getAccount(), true, session, syncSession.getSyncConnection());
                }
            } catch (Exception ex) {
                // Upload failures are only logged; the affected requests stay pending until a
                // later check sees them uploaded or their deadline passes.
                log.error("UploadThread: exception:", ex);
            }
            // The slot is cleared before the recheck so a later enqueue can start a fresh thread;
            // any thread that is not the primary one clears the linked slot.
            synchronized (NotebookUploadScheduler.this) {
                if (this == primaryUploadThread) {
                    primaryUploadThread = null;
                } else {
                    linkedUploadThread = null;
                }
                scheduleNextCheck();
            }
        }

        public UploadThread(AccountInfo2 accountInfo, EvernoteSession session, BaseSession syncSession, String guid, boolean linked) {
            this.accountInfo = accountInfo;
            this.session = session;
            this.syncSession = syncSession;
            this.linked = linked;
        }
    }

    public static interface UploadCallback {
    }

    /**
     * state is 1 from construction, 2 once pending, 3 when found uploaded, 4 on a failure while
     * enqueuing, and 5 on a timeout or a failure while pending. result carries the error message
     * or throwable for failures.
     */
    public class UploadRequest {

        Object result;
        
        int state;

        public Account account;

        /**
         * Absolute SystemClock uptime in milliseconds; 0 means the request never times out.
         */
        long deadline;

        public boolean forceUpload;

        public String guid;

        public boolean linked;

        UploadCallback callback;

        public String notebookName;

        public int priority;

        /**
         * Only pending requests (state 2) can move. An uploaded one becomes 3; one within 100 ms
         * of its deadline becomes 5; a throwing check closes it with the throwable as result. Each
         * of these removes it from the pending list and returns true. Example: deadline 5000 and l
         * 4950 give 5050 > 5000, so it times out.
         */
        boolean advanceState(long l) {
            if (state == 2) {
                try {
                    if (isUploaded()) {
                        state = 3;
                        updateRequestState(this, 3, null);
                        return true;
                    }
                    boolean timeIsUp = deadline > 0L && l + 100L > deadline;
                    if (timeIsUp) {
                        state = 5;
                        updateRequestState(this, 5, null);
                        return true;
                    }
                } catch (Throwable ex) {
                    updateRequestState(this, 5, ex);
                    return true;
                }
            }
            return false;
        }

        /**
         * A positive USN means uploaded and zero means not yet. A negative USN counts as uploaded
         * only when UpdateGuidManager maps the guid to a different guid; otherwise an exception is
         * thrown, which callers turn into state 4 or 5.
         */
        boolean isUploaded() throws Exception {
            boolean uploaded;
            int usn = account.notebooks().getNotebookUsn(guid, linked);
            if (usn < 0) {
                String newGuid = UpdateGuidManager.getInstance().getUpdateGuid(account, guid);
                if (newGuid == null || newGuid.equals(guid)) {
                    log.warning("checkIfUploaded(): usn < 0 and newGuid not found", null);
                    throw new Exception("checkIfUploaded(): usn < 0 and newGuid not found");
                }
                uploaded = true;
            } else if (usn > 0) {
                uploaded = true;
            } else {
                uploaded = false;
            }
            return uploaded;
        }

        public Object getResult() {
            return result;
        }

        public int getState() {
            return state;
        }

        public UploadRequest(Account account, String guid, boolean linked, boolean forceUpload, String notebookName, int priority, long delayMillis, UploadCallback callback) {
            state = 1;
            this.account = account;
            this.guid = guid;
            this.linked = linked;
            this.forceUpload = forceUpload;
            this.notebookName = notebookName;
            this.priority = priority;
            // Example: delayMillis 3000 at uptime 10000 gives deadline 13000; a zero or negative
            // delay gives 0.
            deadline = delayMillis > 0L ? delayMillis + SystemClock.uptimeMillis() : 0L;
            this.callback = callback;
        }
    }

    private static class InstanceHolder {

        /**
         * Built on the first getInstance call through the class-holder idiom, so creation is lazy
         * and happens once.
         */
        protected static final NotebookUploadScheduler INSTANCE = new NotebookUploadScheduler();
    }

    protected static final Logger2 log = Logger2.forClass(NotebookUploadScheduler.class);

    /**
     * Requests in state 2 awaiting an upload pass or their deadline.
     */
    List<UploadRequest> pendingRequests;

    UploadThread primaryUploadThread;

    UploadThread linkedUploadThread;

    Handler handler;

    public NotebookUploadScheduler() {
        pendingRequests = new ArrayList<UploadRequest>();
        // The no-argument Handler binds to the looper of the creating thread, so the first
        // getInstance call must come from a thread that has one.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        super.handleMessage(msg);
                        break;

                    // Message 1 is posted for the earliest deadline. The recheck runs on a new
                    // thread, so the handler's thread does not block on the scheduler lock.
                    case 1:
                        (new Thread(new ProcessQueueRunnable(NotebookUploadScheduler.this))).start();
                        break;
                }
            }
        };
    }

    public static NotebookUploadScheduler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Walks the list from the end, so requests removed by advanceState don't shift indices still
     * to visit. Among those still pending it finds the smallest positive deadline. Example: now
     * 1000 with deadlines 0, 4000 and 2500 yields 2500.
     */
    protected synchronized void scheduleNextCheck() {
        long now = SystemClock.uptimeMillis();
        long nextDeadline = 0L;
        int i = pendingRequests.size() - 1;
        do {
            if (i < 0) {
                break;
            }
            UploadRequest request = pendingRequests.get(i);
            if (!request.advanceState(now) && request.deadline > 0L && (nextDeadline == 0L || nextDeadline > request.deadline)) {
                nextDeadline = request.deadline;
            }
            i--;
        } while (true);
        // Any earlier message 1 is replaced, so only one timed check is queued. Example from
        // above: a check after 1500 ms. With no deadlines nothing is posted, and requests wait for
        // an upload thread to finish.
        if (nextDeadline > now) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, nextDeadline - now);
        }
    }

    /**
     * Removes the request from the pending list (no effect if it was never added) and records the
     * final state and result. Then it notifies the callback, which is cast to
     * NotebookPickerFragment, on the thread holding the lock.
     */
    protected synchronized void updateRequestState(UploadRequest uploadrequest, int i, Object obj) {
        pendingRequests.remove(uploadrequest);
        uploadrequest.state = i;
        uploadrequest.result = obj;
        if (uploadrequest.callback != null) {
            ((NotebookPickerFragment) uploadrequest.callback).onUploadRequestClosed(uploadrequest);
        }
    }

    /**
     * Returns at once; building, checking and any thread start happen on a new thread, inside the
     * scheduler lock.
     */
    public void enqueueNotebookUpload(final Account account, final String guid, final boolean linked, final boolean forceUpload, final String notebookName, final int priority, final long delayMillis, final UploadCallback callback) {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                UploadRequest uploadrequest = new UploadRequest(account, guid, linked, forceUpload, notebookName, priority, delayMillis, callback);
                synchronized (NotebookUploadScheduler.this) {
                    if (uploadrequest.state != 1) {
                        updateRequestState(uploadrequest, 4,
                                "putNotebookUploadRequest():  request.mRequestState != RequestState.STATE_NONE");
                    } else {
                        try {
                            // An already uploaded notebook closes at once with state 3, without
                            // sessions or threads.
                            if (uploadrequest.isUploaded()) {
                                updateRequestState(uploadrequest, 3, null);
                            } else {
                                AccountInfo2 accountinfo2 = uploadrequest.account.getAccountInfo();
                                EvernoteSession evernotesession =
                                        EvernoteService.getSession2(Evernote.getAppContext(), accountinfo2);
                                BaseSession basesession = evernotesession;
                                // A linked notebook syncs through a session obtained for that
                                // notebook's guid.
                                if (linked) {
                                    basesession = evernotesession.getLinkedNotebookSession(uploadrequest.guid);
                                }
                                UploadThread uploadthread;
                                if (uploadrequest.linked) {
                                    uploadthread = linkedUploadThread;
                                } else {
                                    uploadthread = primaryUploadThread;
                                }
                                // If a thread of this kind is already running, no new one starts;
                                // its finishing recheck also covers this request.
                                if (uploadthread == null) {
                                    uploadthread = new UploadThread(accountinfo2, evernotesession, basesession, uploadrequest.guid, uploadrequest.linked);
                                    if (uploadrequest.linked) {
                                        linkedUploadThread = uploadthread;
                                    } else {
                                        primaryUploadThread = uploadthread;
                                    }
                                    uploadthread.start();
                                }
                                // The request is made pending before scheduleNextCheck, so its
                                // deadline is included in the next timed check.
                                uploadrequest.state = 2;
                                pendingRequests.add(uploadrequest);
                                scheduleNextCheck();
                            }
                        } catch (Exception exc) {
                            // Failures while checking, getting sessions or starting the thread
                            // close the request with state 4 and the exception as result.
                            updateRequestState(uploadrequest, 4, exc);
                        }
                    }
                }
            }
        })).start();
    }

}
