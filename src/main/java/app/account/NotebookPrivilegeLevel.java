package app.account;

/**
 * What a member may do in a shared notebook.
 */
public enum NotebookPrivilegeLevel {
    /** Read only, without the notebook's activity (the chat treats it as a viewer, like the next). */
    READ_NOTEBOOK(0),
    READ_NOTEBOOK_PLUS_ACTIVITY(1),
    MODIFY_NOTEBOOK_PLUS_ACTIVITY(2),
    FULL_ACCESS(3),
    BUSINESS_FULL_ACCESS(4);

    private final int value;

    NotebookPrivilegeLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static NotebookPrivilegeLevel findByValue(int value) {
        for (NotebookPrivilegeLevel constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
