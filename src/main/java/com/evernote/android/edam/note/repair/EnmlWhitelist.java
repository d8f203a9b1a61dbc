/*
 * Builds, once at class load, an unmodifiable map from each allowed tag name to the set of
 * attribute names allowed on it. The static block registers each tag through put, which turns the
 * given names into a set and, when its flag is set, adds the five COMMON attributes. Tables,
 * headings and the plain inline tags share their lists through loops. Lookups are exact,
 * case-sensitive string matches, and a tag absent from the map gives null from get.
 */
package com.evernote.android.edam.note.repair;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The tags an ENML 2 note may hold, each with the attributes allowed on it: the XHTML 1.0
 * Transitional body elements, less scripts, forms, frames and objects, plus the en-* elements.
 * EnmlValidator drops what is not listed here.
 */
final class EnmlWhitelist {

    private static final String[] COMMON = {"style", "title", "lang", "xml:lang", "dir"};
    /**
     * Passed as the whole varargs array for tbody, thead and tfoot; tr, col, colgroup, td and th
     * write the same four names inline along with their extra attributes.
     */
    private static final String[] CELL_ALIGN = {"align", "char", "charoff", "valign"};

    static final Map<String, Set<String>> tagAttributes;

    static {
        Map<String, Set<String>> map = new HashMap<>();
        put(map, "en-note", true, "bgcolor", "text");
        put(map, "en-media", true, "type", "hash", "height", "width", "usemap", "align", "border", "hspace",
                "vspace", "longdesc", "alt");
        put(map, "en-crypt", false, "hint", "cipher", "length");
        put(map, "en-todo", false, "checked");
        put(map, "a", true, "charset", "type", "name", "href", "hreflang", "rel", "rev", "shape", "coords", "target");
        put(map, "area", true, "shape", "coords", "href", "nohref", "alt", "target");
        put(map, "img", true, "src", "alt", "name", "longdesc", "height", "width", "usemap", "ismap", "align",
                "border", "hspace", "vspace");
        put(map, "map", true, "name");
        put(map, "blockquote", true, "cite");
        put(map, "q", true, "cite");
        put(map, "del", true, "cite", "datetime");
        put(map, "ins", true, "cite", "datetime");
        put(map, "br", true, "clear");
        put(map, "caption", true, "align");
        put(map, "div", true, "align");
        put(map, "p", true, "align");
        for (String h : new String[]{"h1", "h2", "h3", "h4", "h5", "h6"}) {
            put(map, h, true, "align");
        }
        put(map, "hr", true, "align", "noshade", "size", "width");
        put(map, "font", true, "size", "color", "face");
        put(map, "dl", true, "compact");
        put(map, "ol", true, "type", "compact", "start");
        put(map, "ul", true, "type", "compact");
        put(map, "li", true, "type", "value");
        put(map, "pre", true, "width", "xml:space");
        put(map, "table", true, "summary", "width", "border", "frame", "rules", "cellspacing", "cellpadding", "align",
                "bgcolor");
        for (String t : new String[]{"tbody", "thead", "tfoot"}) {
            put(map, t, true, CELL_ALIGN);
        }
        put(map, "tr", true, "align", "char", "charoff", "valign", "bgcolor");
        for (String t : new String[]{"col", "colgroup"}) {
            put(map, t, true, "span", "width", "align", "char", "charoff", "valign");
        }
        for (String t : new String[]{"td", "th"}) {
            put(map, t, true, "abbr", "axis", "headers", "scope", "rowspan", "colspan", "align", "char", "charoff",
                    "valign", "nowrap", "bgcolor", "width", "height");
        }
        for (String t : new String[]{"abbr", "acronym", "address", "b", "bdo", "big", "center", "cite", "code", "dd",
                "dfn", "dt", "em", "i", "kbd", "s", "samp", "small", "span", "strike", "strong", "sub", "sup", "tt",
                "u", "var", "xmp"}) {
            put(map, t, true);
        }
        // Wrapping the finished map lets callers read it, but any attempt to add or remove a tag
        // throws.
        tagAttributes = Collections.unmodifiableMap(map);
    }

    /**
     * Each call replaces any earlier entry for the same tag, so a tag must be registered once with
     * all its attributes. Duplicate names collapse in the set: br gives clear plus the five common
     * names, six in all.
     */
    private static void put(Map<String, Set<String>> map, String tag, boolean common, String... attributes) {
        Set<String> allowed = new HashSet<>(Arrays.asList(attributes));
        if (common) {
            allowed.addAll(Arrays.asList(COMMON));
        }
        map.put(tag, Collections.unmodifiableSet(allowed));
    }

    private EnmlWhitelist() {
    }
}
