package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;

public class StringUtils extends TextHighlightUtil {

    public static final int ZERO = 0;

    private static final logging.Logger2 LOG = new logging.Logger2(StringUtils.class.getSimpleName(), null);

    public static final <T> String joinWithComma(Collection<T> input) {
        return joinWithSeparator(input, ",");
    }

    /**
     * Null elements add nothing but still get a separator, so [a, null, b] joins with "," to
     * "a,,b".
     */
    public static final <T> String joinWithSeparator(Collection<T> input, String separator) {
        if (input == null || input.size() == 0)
            return "";

        boolean first = true;
        StringBuilder result = new StringBuilder();
        for (T s : input) {
            if (first) {
                first = false;
            } else {
                result.append(separator);
            }
            if (s != null)
                result.append(s.toString());
        }
        return result.toString();
    }

    /**
     * Scans left to right without rescanning inserted text, so ("aaa", "aa", "b") gives "ba". An
     * empty target never advances and loops forever.
     */
    public static final String replaceAll(String s, String target, String replacement) {
        StringBuilder sb = new StringBuilder();
        for (; ; ) {
            int pos1 = s.indexOf(target);
            if (pos1 == -1) {
                break;
            }
            sb.append(s.substring(0, pos1));
            sb.append(replacement);
            s = s.substring(pos1 + target.length());
        }
        sb.append(s);

        return sb.toString();
    }

    public static String lastPathSegment(String path) {
        // Only bother if there's data to split up
        if (path != null && path.length() != 0) {
            // Find the last slash
            int i = path.lastIndexOf('/');

            // Only do the substring if the '/' was found
            if (i != -1)
                return path.substring(i + 1);
        }

        // Null, empty and slash-free paths come back unchanged; a trailing slash gives "".
        return path;
    }

    /**
     * @param str - input string to search
     * @param substr - substring to search for
     * @return index of the first match, or -1
     */
    public static int indexOfIgnoreCase(String str, String substr) {
        if (null == str || null == substr) {
            return -1;
        }

        final int substrLength = substr.length();

        if (substrLength == 0) {
            return -1;
        }

        final char firstChar = Character.toLowerCase(substr.charAt(0));

        // minimized part with String.regionMatches
        final int max = str.length();
        for (int i = 0; i < max; i += 1) {
            // Both first characters are lowercased before this prefilter compares them.
            if (Character.toLowerCase(str.charAt(i)) == firstChar) {
                if (regionMatchesIgnoreCase(str, i, substr, 0, substrLength)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * The separator goes between elements only; an empty list gives "" and null elements show up
     * as "null".
     */
    public static String joinListWithSeparator(@Nullable List<String> list, @Nullable String separator) {
        if (list == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                separator = "";
            }

            builder.append(list.get(i));
            builder.append(separator);
        }

        return builder.toString();
    }

    /**
     * Returns null for no dot or a trailing dot; "photo.JPG" gives "jpg". A null filename throws.
     */
    public static String fileExtension(String filename) {
        String extension = null;

        int pos = filename.lastIndexOf('.');

        if (pos != -1 && pos < filename.length() - 1) {
            extension = filename.substring(pos + 1);
        }

        if (extension != null) {
            extension = extension.toLowerCase();
        }

        return extension;
    }

    public static String formatRange(long start, long range) {
        StringBuilder builder = new StringBuilder();

        builder.append(start);
        builder.append(" -> ");
        // For example start 100 and range 50 give "100 -> 150".
        builder.append(start+range);

        return builder.toString();
    }

    /**
     * Checks len characters from offsets ta and oa. A character matches if it is equal or if c1
     * lowercased equals c2 lowercased.
     */
    public static boolean regionMatchesIgnoreCase(String s1, int ta, String s2, int oa, int len) {
        if (ta < 0
                || oa < 0
                || len > s1.length() - ta
                || len > s2.length() - oa) {
            return false;
        }

        // len becomes the end index in s1, so ta is the loop's only counter.
        len += ta;
        for (;;) {
            if (ta >= len) {
                return true;
            }

            char c1 = s1.charAt(ta++);
            char c2 = s2.charAt(oa++);

            if (c1 != c2 && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                return false;
            }
        }
    }

    /**
     * Wraps input text with html bold tags (&lt;b&gt; and &lt;/b&gt;)
     *
     * @param input Text to be wrapped in bold tags
     *
     * @return Given text wrapped in html bold tags or null if input is null
     */
    public static String wrapInBoldTags(String input) {
        return (input == null)? input : "<b>" + input + "</b>";
    }

    /**
     * Joins string arrays considering empty strings.
     *
     * @param separator A substring inserted between the input strings.
     * @param input     Strings to be joined.
     *
     * @return String joined with given separator omitting empty strings.
     */
    public static String joinNonEmpty(final String separator, final String... input) {
        // An empty input array throws ArrayIndexOutOfBoundsException where the last element is
        // read.
        final int size = input.length;
        final StringBuilder builder = new StringBuilder();

        int i;
        for (i = 0; i < size - 1; i += 1) {
            if (!TextUtils.isEmpty(input[i])) {
                builder.append(input[i]);
                builder.append(separator);
            }
        }

        if (!TextUtils.isEmpty(input[size - 1])) {
            builder.append(input[size - 1]);
        } else {
            final int separatorLength = separator.length();
            final int builderLength = builder.length();
            // all inputs were empty, so there is no trailing separator to cut
            if (builderLength == 0) {
                return "";
            }
            // When the last input is empty, the trailing separator is cut and the result trimmed;
            // joinNonEmpty(", ", "a", "b", "") gives "a, b".
            final String trimmedString = builder.toString().substring(0, builderLength - separatorLength);
            return trimmedString.trim();
        }

        return builder.toString();
    }

    /**
     * Checks if the character at `index` in the given `string` is whitespace.
     *
     * @param string The given string.
     * @param index The index of the desired character.
     *
     * @return `true` if the character at `index` is whitespace.
     */
    public static boolean isWhitespaceAtIndex(@Nullable String string, int index) {
        if (string == null) {
            LOG.warn("isCharacterWhitespaceAtIndex - string is null; returning false", null);

            return false;
        }

        if (index < 0) {
            LOG.warn("isCharacterWhitespaceAtIndex - index is negative; returning false", null);

            return false;
        }

        if (index >= string.length()) {
            LOG.warn("isCharacterWhitespaceAtIndex - index is beyond length of string; returning false", null);

            return false;
        }

        return Character.isWhitespace(string.charAt(index));
    }

    /** True for a non-empty text that has the form of one e-mail address. */
    public static boolean isValidEmail(@Nullable String address) {
        return !TextUtils.isEmpty(address) && android.util.Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
    }
}
