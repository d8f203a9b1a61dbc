package z2;

import errors.ErrorCode;

/**
 * The outcome of a service call: no error on success, else the service's error code.
 */
public final class CallResult<T> {

    private final ErrorCode error;

    private CallResult(ErrorCode error) {
        this.error = error;
    }

    public static <T> CallResult<T> success() {
        return new CallResult<>(null);
    }

    public static <T> CallResult<T> error(ErrorCode error) {
        return new CallResult<>(error);
    }

    /** Null when the call succeeded. */
    public ErrorCode getError() {
        return error;
    }
}
