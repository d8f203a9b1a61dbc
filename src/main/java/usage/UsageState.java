package usage;

/**
 * Where the account stands with the free trial of the paid note features, as the paywall info's
 * freeTrialStatus gives it: not taken (also when the service says nothing), in use, or over.
 */
public enum UsageState {
    NOT_USED(0),
    USING(1),
    USE_END(2);

    private final int code;

    UsageState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
