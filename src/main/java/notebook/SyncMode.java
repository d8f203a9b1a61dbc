package notebook;

/**
 * How much of a remote notebook is kept on the device (its rows' sync_mode): the notebooks that searches read
 * are those kept whole or by their metadata.
 */
public enum SyncMode {
    ALL(1),
    META(2);

    private final int value;

    SyncMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
