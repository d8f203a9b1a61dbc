package ink.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Wraps the provided handler to parse a nested XML sub-document.
 * The delegate handler replaces the current handler when the matching closing tag is found.
 */
public class NestedInkHandler extends DefaultHandler {
    protected XMLReader reader = null;
    protected ContentHandler delegateHandler = null;
    protected String endElementName;

    /**
     * Installs itself as the reader's content handler at construction, so building one immediately
     * redirects parsing to it.
     */
    public NestedInkHandler(XMLReader reader, ContentHandler delegateHandler, String endElementName) {
        this.reader = reader;
        this.endElementName = endElementName;
        this.delegateHandler = delegateHandler;
        reader.setContentHandler(this);
    }

    @Override
    public void startDocument()
            throws SAXException {
        // A nested handler sits inside a running document, so a document-level start means the
        // handler swap went wrong.
        if ((null != this.delegateHandler)) {
            // Unexpected start document call.
            throw new SAXException("startDocument() called in NestedInkMLHandler");
        }
    }

    @Override
    public void endDocument()
            throws SAXException {
        if ((null != this.delegateHandler)) {
            // Unexpected end document call.
            throw new SAXException("endDocument() called in NestedInkMLHandler");
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Matching is by local name only, ignoring namespace; once the closing tag arrives,
        // control returns to the delegate for the rest of the document.
        if (null != localName && localName.equals(this.endElementName)) {
            reader.setContentHandler(delegateHandler);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Any text content inside the nested element is rejected, not ignored.
        throw new SAXException("characters() called in NestedInkMLHandler");
    }

}
