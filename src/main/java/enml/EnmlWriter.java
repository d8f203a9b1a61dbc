package enml;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Writes ENML and HTML markup to a Writer: tags, attributes and escaped text. A tag is opened with
 * startTag, given attributes, then closed with endStartTag (or endEmptyTag for an empty element).
 * {@link #out} and {@link #output} both name the underlying writer.
 */
public class EnmlWriter extends Writer {
    public final Writer out;
    public final Writer output;

    public EnmlWriter(Writer writer) {
        out = writer;
        output = writer;
    }

    public void startTag(String name) throws IOException {
        output.append('<').append(name);
    }

    public void addAttribute(String name, String value) throws IOException {
        writeAttribute(output, name, value, true);
    }

    public void writeClass(String value) throws IOException {
        addAttribute("class", value);
    }

    public void endStartTag() throws IOException {
        output.append('>');
    }

    /** Closes a start tag whose content follows on the same line. */
    public void endStartTagInline() throws IOException {
        output.append('>');
    }

    public void endEmptyTag() throws IOException {
        output.append("/>");
    }

    public void endTag(String name) throws IOException {
        output.append("</").append(name).append('>');
    }

    public void writeEndTag(String name) throws IOException {
        endTag(name);
    }

    /** Writes each line as escaped text, with a line break between lines. */
    public void writeLines(String[] lines) throws IOException {
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                output.append("<br/>");
            }
            escapeText(output, lines[i]);
        }
    }

    /** Writes {@code name="value"} preceded by a space; a null value writes nothing. */
    public static void writeAttribute(Writer writer, String name, String value, boolean escape) throws IOException {
        if (value == null) {
            return;
        }
        writer.append(' ').append(name).append("=\"");
        if (escape) {
            escape(writer, value, true);
        } else {
            writer.append(value);
        }
        writer.append('"');
    }

    public static void writeAttributes(EnmlWriter writer, Map<String, String> attributes) throws IOException {
        writeAttributes(writer.output, attributes);
    }

    public static void writeAttributes(Writer writer, Map<String, String> attributes) throws IOException {
        if (attributes == null) {
            return;
        }
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            writeAttribute(writer, entry.getKey(), entry.getValue(), true);
        }
    }

    /** Writes text with &amp;, &lt; and &gt; escaped; null writes nothing. */
    public static void escapeText(Writer writer, String text) throws IOException {
        if (text != null) {
            escape(writer, text, false);
        }
    }

    public static void writeEscapedText(Writer writer, String text) throws IOException {
        escapeText(writer, text);
    }

    private static void escape(Writer writer, String text, boolean quotes) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    writer.append("&amp;");
                    break;
                case '<':
                    writer.append("&lt;");
                    break;
                case '>':
                    writer.append("&gt;");
                    break;
                case '"':
                    writer.append(quotes ? "&quot;" : "\"");
                    break;
                default:
                    writer.append(c);
            }
        }
    }

    @Override
    public void write(char[] buffer, int offset, int count) throws IOException {
        output.write(buffer, offset, count);
    }

    @Override
    public void flush() throws IOException {
        output.flush();
    }

    @Override
    public void close() throws IOException {
        output.close();
    }
}
