package com.evernote.android.edam.note.repair;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The elements that ENML 2 allows, each with the attributes it may carry: the XHTML 1.0
 * Transitional subset that the ENML DTD keeps (no id, class, event, focus or form attributes), plus
 * the en-* elements. EnmlValidator drops any element or attribute that is not listed here.
 */
final class EnmlWhitelist {
    /** Element name to the names of its allowed attributes. */
    static final Map<String, Set<String>> tagAttributes;

    private static final String[] CORE = {"style", "title"};
    private static final String[] I18N = {"lang", "xml:lang", "dir"};
    private static final String[] CELL_ALIGN = {"align", "char", "charoff", "valign"};

    static {
        Map<String, Set<String>> map = new HashMap<>();
        for (String tag : new String[]{"abbr", "acronym", "address", "b", "bdo", "big", "center", "cite", "code", "dd",
                "dfn", "dt", "em", "i", "kbd", "s", "samp", "small", "span", "strike", "strong", "sub", "sup", "tt", "u",
                "var", "xmp"}) {
            put(map, tag);
        }
        put(map, "en-note", "bgcolor", "text");
        map.put("en-crypt", set("hint", "cipher", "length"));
        map.put("en-todo", set("checked"));
        put(map, "en-media", "type", "hash", "height", "width", "usemap", "align", "border", "hspace", "vspace",
                "longdesc", "alt");
        put(map, "a", "charset", "type", "name", "href", "hreflang", "rel", "rev", "shape", "coords", "target");
        put(map, "area", "shape", "coords", "href", "nohref", "alt", "target");
        put(map, "blockquote", "cite");
        map.put("br", set("style", "title", "clear"));
        put(map, "caption", "align");
        put(map, "col", join(CELL_ALIGN, "span", "width"));
        put(map, "colgroup", join(CELL_ALIGN, "span", "width"));
        put(map, "del", "cite", "datetime");
        put(map, "ins", "cite", "datetime");
        put(map, "div", "align");
        put(map, "dl", "compact");
        put(map, "font", "size", "color", "face");
        for (int level = 1; level <= 6; level++) {
            put(map, "h" + level, "align");
        }
        put(map, "hr", "align", "noshade", "size", "width");
        put(map, "img", "src", "alt", "name", "longdesc", "height", "width", "usemap", "ismap", "align", "border",
                "hspace", "vspace");
        put(map, "li", "type", "value");
        map.put("map", set("title", "name", "lang", "xml:lang", "dir"));
        put(map, "ol", "type", "compact", "start");
        put(map, "p", "align");
        put(map, "pre", "width", "xml:space");
        put(map, "q", "cite");
        put(map, "table", "summary", "width", "border", "frame", "rules", "cellspacing", "cellpadding", "align",
                "bgcolor");
        put(map, "tbody", CELL_ALIGN);
        put(map, "thead", CELL_ALIGN);
        put(map, "tfoot", CELL_ALIGN);
        put(map, "tr", join(CELL_ALIGN, "bgcolor"));
        String[] cell = join(CELL_ALIGN, "abbr", "axis", "headers", "scope", "rowspan", "colspan", "nowrap",
                "bgcolor", "width", "height");
        put(map, "td", cell);
        put(map, "th", cell);
        put(map, "ul", "type", "compact");
        tagAttributes = Collections.unmodifiableMap(map);
    }

    private EnmlWhitelist() {
    }

    /** Puts tag with the common attributes (core and i18n) and the given ones. */
    private static void put(Map<String, Set<String>> map, String tag, String... extra) {
        Set<String> attributes = set(CORE);
        attributes.addAll(Arrays.asList(I18N));
        attributes.addAll(Arrays.asList(extra));
        map.put(tag, Collections.unmodifiableSet(attributes));
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static String[] join(String[] first, String... more) {
        String[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }
}
