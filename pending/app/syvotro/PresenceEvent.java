package app.syvotro;

import com.evernote.ui.avatar.RecipientEntry;

import java.util.HashMap;

import search.ClearOperation;

/**
 * The answer to a note lock request, handed to a SyvoTroCallback. status is 1 when the service answered; otherwise it is
 * the lock manager's failure code (2 and up; 5 when the lock permission was revoked).
 */
public final class PresenceEvent {
    public static final int STATUS_OK = 1;

    /** The LockOperation code of the request; 5 for a note update. */
    public final int operation;
    public final int status;
    /** The service's lock state (holder and viewers), when it answered a lock operation. */
    public final ClearOperation lockStatus;
    /** For a note update: whether the service's copy replaced the local note. */
    public final boolean updated;
    /** Why the request failed, for a failure. */
    public final Throwable failure;
    /** The users viewing the note, by user id, without the current user. */
    public HashMap<Integer, RecipientEntry> viewers;
    /** The local note's update sequence number and state, for status and acquire answers. */
    public int updateSequenceNum;
    public int noteState;

    private PresenceEvent(int operation, int status, ClearOperation lockStatus, boolean updated, Throwable failure) {
        this.operation = operation;
        this.status = status;
        this.lockStatus = lockStatus;
        this.updated = updated;
        this.failure = failure;
    }

    public static PresenceEvent forStatus(int operation, ClearOperation lockStatus) {
        return new PresenceEvent(operation, STATUS_OK, lockStatus, false, null);
    }

    public static PresenceEvent forUpdate(boolean updated) {
        return new PresenceEvent(operation.LockOperation.UPDATE_NOTE, STATUS_OK, null, updated, null);
    }

    public static PresenceEvent forFailure(int operation, int failureCode, Throwable failure) {
        return new PresenceEvent(operation, failureCode, null, false, failure);
    }
}
