package promo;

/**
 * The result codes of a promotion's activation (PromoManager.activate / activateAndVerify):
 * 0 nothing done, 1 already in use, 2 request refused, 3 no answer (network), 4 ineligible,
 * 5 invalid, 6 activated.
 */
public enum ActivationResult {
    NONE(0),
    INUSE(1),
    REQERROR(2),
    IOERROR(3),
    INELIGIBLE(4),
    INVALID(5),
    SUCCESS(6);

    private final int code;

    ActivationResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The result with this code; an unknown code counts as a refused request. */
    public static ActivationResult fromCode(int code) {
        for (ActivationResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return REQERROR;
    }
}
