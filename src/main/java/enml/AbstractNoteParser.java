package enml;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the note handlers that read a note's ENML with a pull parser and write HTML. A subclass
 * walks the document in {@link #parseDocument()} and decides per tag what to write; tags it does
 * not handle itself are copied with {@link #copyStartTag()}.
 */
public abstract class AbstractNoteParser extends ParserUtils {

    protected XmlPullParser parser;
    protected EnmlWriter writer;
    protected TodoRenderer renderer;
    /** Hashes of the note's resources, in the order the renderer lists them. */
    protected List<String> mediaList;

    public AbstractNoteParser() throws IOException {
        super();
    }

    /** Reads the ENML from {@code in} and writes the HTML to {@code out}. */
    public void parse(Reader in, Writer out, TodoRenderer renderer, List<String> mediaList)
            throws XmlPullParserException, IOException {
        this.parser = pullParserFactory.newParser();
        this.parser.setInput(in);
        this.writer = new EnmlWriter(out);
        this.renderer = renderer;
        this.mediaList = mediaList;
        parseDocument();
        writer.flush();
    }

    protected abstract void handleStartTag() throws XmlPullParserException, IOException;

    protected abstract void handleEndTag() throws IOException;

    public abstract void parseDocument() throws XmlPullParserException, IOException;

    /** Copies the current start tag and its attributes (event handlers dropped), name lowercased. */
    protected void copyStartTag() throws XmlPullParserException, IOException {
        String tagName = parser.getName().toLowerCase();
        writer.startTag(tagName);
        EnmlWriter.writeAttributes(writer, toAttributeMap(parser));
        // A self-closing br or hr is written as "<br/>" and its end tag consumed here.
        if ((tagName.equals("br") || tagName.equals("hr")) && parser.isEmptyElementTag()) {
            parser.nextTag();
            writer.append('/');
        }
        writer.append('>');
    }

    /** Writes text, escaped when {@code escape} is set, else as it is. */
    protected void writeText(String text, boolean escape) throws IOException {
        if (escape) {
            EnmlWriter.escapeText(writer.out, text);
        } else if (text != null) {
            writer.out.write(text);
        }
    }
}
