package app.syvotro;

import com.evernote.ui.avatar.RecipientEntry;

import java.util.HashMap;

import search.ClearOperation;

/**
 * The result of a note lock operation that SyvoTroManager hands to its callback: status 1 is a
 * success; a failure carries its code (2 an error, 4, 6 and 7 the lock errors) and its cause.
 */
public class PresenceEvent {
    public static final int STATUS_SUCCESS = 1;

    public final int operation;
    public final int status;
    /** The server's lock state: the holder and the viewers; null for updates and failures. */
    public final ClearOperation lockStatus;
    public final Throwable error;
    /** For an update: whether the server copy replaced the local note. */
    public boolean didUpdate;
    public HashMap<Integer, RecipientEntry> viewers;
    public int updateSequenceNum;
    public int noteState;

    private PresenceEvent(int operation, int status, ClearOperation lockStatus, Throwable error) {
        this.operation = operation;
        this.status = status;
        this.lockStatus = lockStatus;
        this.error = error;
    }

    public static PresenceEvent forStatus(int operation, ClearOperation lockStatus) {
        return new PresenceEvent(operation, STATUS_SUCCESS, lockStatus, null);
    }

    /** Operation 5 is the local note update from the server. */
    public static PresenceEvent forUpdate(boolean didUpdate) {
        PresenceEvent event = new PresenceEvent(5, STATUS_SUCCESS, null, null);
        event.didUpdate = didUpdate;
        return event;
    }

    public static PresenceEvent forFailure(int operation, int failureCode, Throwable error) {
        return new PresenceEvent(operation, failureCode, null, error);
    }

}
