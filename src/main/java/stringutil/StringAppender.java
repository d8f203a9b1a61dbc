package stringutil;

/**
 * Appends several pieces to a builder in one call, as markup writers do.
 */
public final class StringAppender {

    private StringAppender() {
    }

    public static StringBuilder append(StringBuilder sb, String... parts) {
        for (String part : parts) {
            sb.append(part);
        }
        return sb;
    }
}
