package com.evernote.util;

import android.os.Bundle;

public class HandwritingUtils {
    public static final char[] ESCAPE_CHARS = new char[]{'\\', '%', '_'};

    public static final String[] IMAGE_SIZE_ATTRS = new String[]{"width=48", "height=27"};
    public static final String[] CENTER_STYLE_ATTRS = new String[]{"style=text-align: center;"};


    // Escapes the LIKE wildcards and the escape character itself with a backslash.
    public static String escapeLike(String likeString) {
        String escapedString = likeString;
        for (char escapeChar : ESCAPE_CHARS) {
            String escapeStr = String.valueOf(escapeChar);
            // The backslash is escaped first, which is why it leads ESCAPE_CHARS; doing it later
            // would double the escapes added for % and _. Example: "a_b" becomes "a\_b". The SQL
            // must use ESCAPE '\'.
            escapedString = escapedString.replace(escapeStr, "\\" + escapeStr);
        }

        return escapedString;
    }

    public static Bundle createHandwritingBundle() {
        Bundle handwritingBundle = new Bundle();
        // Marks a resource's app data as handwriting with a version 1 JSON payload.
        handwritingBundle.putString("evernote.handwriting", "{\"version\":1}");
        return handwritingBundle;
    }

    /**
     * Handwriting notes may have their type stored as postit or as evernote.handwriting.
     *
     * @param contentClass the note's contentClass attribute.
     * @return true if this is a known content class for handwriting notes.
     */
    public static boolean isHandwritingKey(final String contentClass) {
        return "postit".equals(contentClass) || "evernote.handwriting".equals(contentClass);
    }
}
