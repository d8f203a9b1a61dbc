/*
 * Maps the integer codes 0 to 7 used on the wire to named login states, and maps each state back
 * to its code.
 */
package app.account2;

public enum LoginStatus {
    UNKNOWN(0),
    INVALID_FORMAT(1),
    NOT_FOUND(2),
    INVITE_PENDING(3),
    PASSWORD_RESET(4),
    PASSWORD(5),
    SSO(6),
    UNSUPPORT_NOT_ET(7);

    /**
     * Wire code for this constant. getValue returns it, and findByValue maps it back.
     */
    private final int value;

    private LoginStatus(int value) {
        this.value = value;
    }

    /**
     * Returns null for any code outside 0 to 7, for example 8 or -1, so callers must handle an
     * unrecognized status themselves.
     */
    public static LoginStatus findByValue(int value) {
        switch(value) {
            case 0: {
                return LoginStatus.UNKNOWN;
            }
            case 1: {
                return LoginStatus.INVALID_FORMAT;
            }
            case 2: {
                return LoginStatus.NOT_FOUND;
            }
            case 3: {
                return LoginStatus.INVITE_PENDING;
            }
            case 4: {
                return LoginStatus.PASSWORD_RESET;
            }
            case 5: {
                return LoginStatus.PASSWORD;
            }
            case 6: {
                return LoginStatus.SSO;
            }
            case 7: {
                return LoginStatus.UNSUPPORT_NOT_ET;
            }
            default: {
                return null;
            }
        }
    }

    public int getValue() {
        return this.value;
    }
}
