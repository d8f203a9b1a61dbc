package xml;

/**
 * Why content cannot be edited as simple rich text.
 */
public final class Editability {

    private Editability() {
    }

    /** Filled by an editability check that fails: the first tag that is not allowed, and a reason code. */
    public static class EditabilityResult {
        public String tag;
        public int reason;
    }
}
