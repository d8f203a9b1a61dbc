package errors;

/**
 * Why the service refused or failed a call.
 */
public enum ErrorCode {
    UNKNOWN(1),
    BAD_DATA_FORMAT(2),
    PERMISSION_DENIED(3),
    INVALID_AUTH(4),
    LIMIT_REACHED(5),
    SHARD_UNAVAILABLE(6),
    TOO_MANY(7),
    RATE_LIMIT_REACHED(8),
    BUSINESS_SECURITY_LOGIN_REQUIRED(9),
    OPENID_ALREADY_TAKEN(10),
    ALREADY_PREMIUM(11),
    PREMIUM_PENDING(12),
    DATA_REQUIRED(13),
    DATA_CONFLICT(14),
    ENML_VALIDATION(15),
    AUTH_EXPIRED(16),
    UNSUPPORTED_OPERATION(17);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static ErrorCode findByValue(int value) {
        for (ErrorCode constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
