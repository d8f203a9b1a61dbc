/*
 * Wraps text in clickable span elements and gives each span written by one instance a distinct id:
 * edit-0, edit-1 and so on.
 */
package enml;

import java.io.IOException;

public class EditableSpanWriter {
    private int editCount = 0;

    public EditableSpanWriter() {

    }

    public void writeEditable(String enmltext, EnmlWriter enmlWriter) throws IOException {
        enmlWriter.out.append('<');
        enmlWriter.out.append("span");
        String id = "edit-" + editCount;
        EnmlWriter.writeAttribute(enmlWriter.out, "id", id, true);
        EnmlWriter.writeAttribute(enmlWriter.out, "class", "editable", true);
        EnmlWriter.writeAttribute(enmlWriter.out, "onClick", "edit(this)", true);
        enmlWriter.endStartTagInline();
        // The text goes out unescaped, so callers must escape it first.
        enmlWriter.out.write(enmltext);
        enmlWriter.writeEndTag("span");
        editCount++;
    }
}
