/*
 * Streams the ENML through a pull parser in one pass and writes each event straight to an
 * EnmlWriter around the given Writer. Start tags are dispatched on their lowercased name, and the
 * end tags of elements written elsewhere are dropped. An en-crypt start only stores its hint, so
 * that the following text event becomes the encrypted button.
 */
package enml;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes a note's ENML as the HTML body of the editor page: en-note becomes the editable div,
 * to-dos, media and encrypted text go to the renderer, and every other tag and text is copied.
 */
public class HtmlWriter extends ParserUtils {
    private final EnmlRenderer renderer;
    private final EditorOptions options;

    public HtmlWriter(EnmlRenderer renderer, EditorOptions options) throws IOException {
        this.renderer = renderer;
        this.options = options;
    }

    public void writeHtml(Writer writer, Reader in) throws IOException, XmlPullParserException {
        EnmlWriter out = new EnmlWriter(writer);
        // A new list for each document, passed to every writeResource call of that document.
        List<String> mediaList = new ArrayList<String>();
        XmlPullParser parser = pullParserFactory.newParser();
        parser.setInput(in);
        // The parser reads no DTD, so nbsp must be defined for "&nbsp;" to parse.
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        String cryptHint = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName().toLowerCase();
                Map<String, String> attributes = ParserUtils.toAttributeMap(parser);
                if (tag.equals("en-note")) {
                    out.startTag("div");
                    out.addAttribute("id", "en-note");
                    out.addAttribute("contenteditable", "true");
                    // The options' placeholder and title go before the note's own attributes. A
                    // null one is left out, because writeAttribute skips null values.
                    out.addAttribute("placeholder", options.placeholder);
                    out.addAttribute("title", options.title);
                    EnmlWriter.writeAttributes(out, attributes);
                    out.endStartTag();
                } else if (tag.equals("en-todo")) {
                    renderer.writeTodo(out, attributes);
                } else if (tag.equals("en-media")) {
                    renderer.writeResource(out, attributes, mediaList);
                } else if (tag.equals("en-crypt")) {
                    // Nothing is written yet: the hint, or an empty string when the tag has none,
                    // waits for the next TEXT event.
                    cryptHint = attributes.get("hint") == null ? "" : attributes.get("hint");
                } else {
                    out.startTag(tag);
                    EnmlWriter.writeAttributes(out, attributes);
                    if (parser.isEmptyElementTag()) {
                        // A self-closing tag (br, hr, img) stays one tag; its END_TAG writes nothing.
                        out.endEmptyTag();
                        // This next() moves onto the element's END_TAG, so the loop's own next()
                        // steps past it.
                        parser.next();
                    } else {
                        out.endStartTag();
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                String tag = parser.getName().toLowerCase();
                if (tag.equals("en-note")) {
                    out.endTag("div");
                } else if (!tag.equals("en-todo") && !tag.equals("en-media") && !tag.equals("en-crypt")) {
                    out.endTag(tag);
                }
            } else if (event == XmlPullParser.TEXT) {
                if (cryptHint != null) {
                    // The hint is passed twice, followed by the encrypted text. Clearing it
                    // afterwards returns later text to normal escaping.
                    renderer.writeEncryptedButton(out, cryptHint, cryptHint, parser.getText());
                    cryptHint = null;
                } else {
                    EnmlWriter.escapeText(out, parser.getText());
                }
            }
        }
        out.flush();
    }
}
