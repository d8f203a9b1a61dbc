package com.evernote.util;

public final class ObjectsUtil {

    /**
     * Same as calling <tt> first == null ? (second == null) : first.equals(second) </tt> except
     * using this method will avoid possible NullPointerException's.
     *
     * @param first
     * @param second
     * @return True if both variables point to the same object in memory (including both being null)
     * or if first is not null and its content equals second. False otherwise.
     */
    public static boolean safeEquals(Object first, Object second) {
        // An identity check comes first, so two nulls count as equal without calling equals.
        return first == second || (first != null && first.equals(second));
    }
}
