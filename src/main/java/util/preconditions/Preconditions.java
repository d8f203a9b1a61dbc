/*
 * Argument and null checks that throw with a message built by format. format fills each %s in
 * order and lists any leftover arguments in brackets.
 */
package util.preconditions;

public final class Preconditions {
    public static void checkArgument(boolean expression, String template, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(format(template, args));
        }
    }

    public static <T> T checkNotNull(T reference, String template, Object... args) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(format(template, args));
    }

    static String format(String template, Object... args) {
        // A null template becomes the text "null" instead of throwing.
        String templateText = String.valueOf(template);
        int length = args.length;
        StringBuilder sb = new StringBuilder((length * 16) + templateText.length());
        int argIndex = 0;
        int start = 0;
        while (argIndex < length) {
            // Each %s found uses up one argument: the text before it is copied, and the search
            // resumes just after it.
            int placeholderIndex = templateText.indexOf("%s", start);
            if (placeholderIndex != -1) {
                sb.append(templateText.substring(start, placeholderIndex));
                sb.append(args[argIndex]);
                start = placeholderIndex + 2;
                argIndex++;
            } else if (argIndex < length) {
                sb.append(templateText.substring(start));
                sb.append(" [");
                sb.append(args[argIndex]);
                for (int j = argIndex + 1; j < length; j++) {
                    sb.append(", ");
                    sb.append(args[j]);
                }
                sb.append(']');
                return sb.toString();
            } else {
                sb.append(templateText.substring(start));
                return sb.toString();
            }
        }
        // Reached when every argument found a %s; the remaining template text, including any
        // unused %s, is copied unchanged.
        sb.append(templateText.substring(start));
        return sb.toString();
    }
}
