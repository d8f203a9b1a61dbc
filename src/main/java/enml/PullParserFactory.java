/*
 * Builds one pull-parser factory and hands out fresh parsers from it, all non-validating and
 * namespace-unaware, with DOCTYPE processing off and relaxed parsing on.
 */
package enml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory {
    private XmlPullParserFactory factory;

    public PullParserFactory() throws IOException {
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setValidating(false);
            // Without namespace support, prefixed names such as x:href reach callers unchanged,
            // colon included.
            factory.setNamespaceAware(false);
            factory.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
            factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (XmlPullParserException e) {
            // An unsupported feature surfaces as IOException from the constructor.
            throw new IOException(e);
        }
    }

    public XmlPullParser newParser() throws XmlPullParserException {
        return factory.newPullParser();
    }
}
