package ink.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SaxAttributeHelper {
    /**
     * Returns the attribute named localName as an integer, or throws exception.
     */
    public static int getIntAttribute(
            Attributes attributes, String uri, String localName) throws SAXException {
        // Namespace lookup only; unlike getStringAttribute, a null uri is not treated as "no
        // namespace".
        String strValue = attributes.getValue(uri, localName);
        if (strValue == null) {
            throw new SAXException(String.format("SAXHelper: integer named '%s' not found ", localName));
        }
        try {
            return Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            // The parse failure is rethrown as a SAXException so callers deal with one exception
            // type.
            throw new SAXException(String.format("SAXHelper: parsing integer named '%s' - NumberFormatException", localName));
        }
    }

    /**
     * Returns the attribute named localName as a string, or throws exception.
     */
    public static String getStringAttribute(Attributes attributes, String uri, String localName) throws SAXException {
        // A null uri falls back to lookup by qualified name, for attributes with no namespace, and
        // then by local name in any namespace, as for xml:id.
        String strValue = (uri == null) ? attributes.getValue(localName) : attributes.getValue(uri, localName);
        for (int i = 0; uri == null && strValue == null && i < attributes.getLength(); i++) {
            if (localName.equals(attributes.getLocalName(i))) {
                strValue = attributes.getValue(i);
            }
        }
        if (strValue == null) {
            throw new SAXException(String.format("SAXHelper: string named '%s' not found ", localName));
        }
        return strValue;
    }

    /**
     * Returns the attribute named localName as an integer, or default value if it does not exist.
     */
    public static int getIntAttributeOrDefault(
            Attributes attributes, String uri, String localName, int defaultValue) {
        // A missing attribute and a non-numeric one both return defaultValue, so callers cannot
        // tell them apart.
        String strValue = attributes.getValue(uri, localName);
        if (strValue == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
