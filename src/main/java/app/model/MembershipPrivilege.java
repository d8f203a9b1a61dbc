package app.model;

/**
 * What a workspace member may do.
 */
public enum MembershipPrivilege {
    READ(1),
    EDIT_AND_MANAGE(2);

    private final int value;

    MembershipPrivilege(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static MembershipPrivilege findByValue(int value) {
        for (MembershipPrivilege constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
