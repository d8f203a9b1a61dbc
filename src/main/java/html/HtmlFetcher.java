package html;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserException;

import enml.EditorOptions;
import enml.EnmlRenderer;
import enml.HtmlWriter;

/**
 * Turns a note's ENML into the HTML that is published outside the app: the renderer writes its
 * to-dos, media and encrypted text. Without options the note area has no hint and no title.
 */
public class HtmlFetcher {

    public HtmlFetcher() throws IOException {
    }

    public String fetch(String enml, EditorOptions options, EnmlRenderer renderer) throws IOException {
        StringWriter out = new StringWriter();
        try {
            new HtmlWriter(renderer, options != null ? options : new EditorOptions("", ""))
                    .writeHtml(out, new StringReader(enml));
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return out.toString();
    }
}
