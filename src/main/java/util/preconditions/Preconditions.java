package util.preconditions;

public final class Preconditions {
    public static void checkArgument(boolean z, String str, Object... objArr) {
        if (!z) {
            throw new IllegalArgumentException(format(str, objArr));
        }
    }

    public static <T> T checkNotNull(T reference, String str, Object... objArr) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(format(str, objArr));
    }

    static String format(String str, Object... objArr) {
        // A null template becomes the text "null".
        String valueOf = String.valueOf(str);
        int length = objArr.length;
        // Reserves 16 characters per argument beyond the template length.
        StringBuilder sb = new StringBuilder((length * 16) + valueOf.length());
        int argIndex = 0;
        int start = 0;
        // Each %s is replaced in order by the next argument. Arguments left over once the
        // placeholders run out are appended as " [a, b]"; placeholders left over after the
        // arguments run out stay literal. Example: format("x=%s", 1, 2) gives "x=1 [2]".
        while (argIndex < length) {
            int indexOf = valueOf.indexOf("%s", start);
            if (indexOf != -1) {
                sb.append(valueOf.substring(start, indexOf));
                sb.append(objArr[argIndex]);
                start = indexOf + 2;
                argIndex++;
            } else if (argIndex < length) {
                sb.append(valueOf.substring(start));
                sb.append(" [");
                sb.append(objArr[argIndex]);
                for (int j = argIndex + 1; j < length; j++) {
                    sb.append(", ");
                    sb.append(objArr[j]);
                }
                sb.append(']');
                return sb.toString();
            } else {
                sb.append(valueOf.substring(start));
                return sb.toString();
            }
        }
        sb.append(valueOf.substring(start));
        return sb.toString();
    }
}
