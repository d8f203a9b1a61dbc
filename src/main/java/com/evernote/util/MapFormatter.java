package com.evernote.util;

import java.util.Map;

/**
 * Writes a map for the log, one "key -> value" entry a line.
 */
public final class MapFormatter {

    private MapFormatter() {
    }

    public static String format(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            text.append('\n').append(entry.getKey()).append(" -> ").append(entry.getValue());
        }
        return text.append(map.isEmpty() ? "}" : "\n}").toString();
    }
}
