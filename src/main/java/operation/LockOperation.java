package operation;

/**
 * The note lock operations of the lock manager, by code: 1 refreshes the lock status, 2 reads it, 3 acquires the lock,
 * 4 releases it and 5 updates the note under the lock.
 */
public final class LockOperation {
    public static final int REFRESH = 1;
    public static final int STATUS = 2;
    public static final int ACQUIRE = 3;
    public static final int RELEASE = 4;
    public static final int UPDATE_NOTE = 5;

    private LockOperation() {
    }

    /** The operation's name for the log, or the code itself when it is none of these. */
    public static String toName(int operation) {
        switch (operation) {
            case REFRESH:
                return "REFRESH";
            case STATUS:
                return "STATUS";
            case ACQUIRE:
                return "ACQUIRE";
            case RELEASE:
                return "RELEASE";
            case UPDATE_NOTE:
                return "UPDATE_NOTE";
            default:
                return String.valueOf(operation);
        }
    }
}
