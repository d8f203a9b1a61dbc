package types;

/**
 * The kind of related content.
 */
public enum RelatedContentType {
    NEWS_ARTICLE(1),
    PROFILE_PERSON(2),
    PROFILE_ORGANIZATION(3);

    private final int value;

    RelatedContentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static RelatedContentType findByValue(int value) {
        for (RelatedContentType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
