/*
 * Converts the parser's current attributes into a map, dropping event-handler attributes, and
 * keeps a configured parser factory.
 */
package enml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ParserUtils {

    protected final PullParserFactory pullParserFactory;

    public ParserUtils() throws IOException {
        pullParserFactory = new PullParserFactory();
    }

    public static final Map<String, String> toAttributeMap(XmlPullParser parser) {
        Map<String, String> attrMap = new HashMap<String, String>(parser.getAttributeCount());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            // Skips names whose part after the first colon, trimmed, starts with "on" in any case,
            // such as onClick, x:ONLOAD or one; a later duplicate name overwrites an earlier one.
            if (isEventHandlerAttribute(name)) {
                continue;
            }
            attrMap.put(name, parser.getAttributeValue(i));
        }
        return attrMap;
    }

    private static boolean isEventHandlerAttribute(String name) {
        if (name == null) {
            return false;
        }
        String localName = name.substring(name.indexOf(':') + 1).trim();
        return localName.regionMatches(true, 0, "on", 0, 2);
    }
}
