/*
 * Converts a parsed note into HTML by walking pull-parser events. The note root becomes a body
 * element, to-dos, media and encrypted blocks go to the renderer, and other tags are copied. When
 * editableWriter is set, each text run becomes an escaped editable span, and the body is bracketed
 * by clickable divs that carry the placeholder labels. The parser, writer, renderer and media list
 * come from the parent class, and parseDocument drives the loop, calling handleStartTag and
 * handleEndTag for each tag event.
 */
package enml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;


public class EnmlNoteHandler extends AbstractNoteParser {
	
	/**
	 * Null unless assigned from outside; it switches text output to editable spans, so it must be
	 * set before parseDocument runs.
	 */
	public EditableSpanWriter editableWriter;
	private String startPlaceholder;
	private String endPlaceholder;
    public EnmlNoteHandler(String startpLaceholder, String endPlaceholder) throws IOException {
    	// Each placeholder gets a trailing run of non-breaking spaces, which HTML keeps instead of
    	// collapsing them like ordinary spaces.
    	this.startPlaceholder = startpLaceholder + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
    	this.endPlaceholder = endPlaceholder + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
    }

    @Override
    protected void handleStartTag() throws XmlPullParserException, IOException {
        // Lowercasing makes tag matching case-insensitive.
        String tagName = parser.getName().toLowerCase();

        if (tagName.equals("en-note")) {
        	if(this.editableWriter !=null)
        	{
        		// The start button uses id edit--1 and the end button edit--2, apart from the
        		// edit-N ids of text spans.
        		writer.out.append("<div");
        		EnmlWriter.writeAttribute(writer.out, "id", "edit--1", true);
        		EnmlWriter.writeAttribute(writer.out, "class", "editableButton", true);
        		EnmlWriter.writeAttribute(writer.out, "style", "padding: 0.3em; background-color:Gainsboro; color:white; font-size:0.9em", true);
        		EnmlWriter.writeAttribute(writer.out, "onClick", "edit(this)", true);
        		writer.endStartTagInline();
        		writer.out.write(startPlaceholder);
        		writer.out.append("</div>");
        	}
            writer.out.append("<body onload=\"init()\" ");
            // Attributes of the note root move onto body, minus any whose name starts with "on",
            // which toAttributeMap drops.
            EnmlWriter.writeAttributes(writer, ParserUtils.toAttributeMap(parser));
            writer.append('>');
        } else if (tagName.equals("en-todo")) {
            renderer.writeTodo(writer, ParserUtils.toAttributeMap(parser));
            // nextTag leaves the parser on this element's end tag, so the loop's next() moves past
            // it and handleEndTag never sees it; the element must be empty apart from whitespace
            // or nextTag throws.
            parser.nextTag();
        } else if (tagName.equals("en-media")) {
            ((EnmlRenderer) renderer).writeResource(writer, ParserUtils.toAttributeMap(parser), mediaList);
            parser.nextTag();
        } else if (tagName.equals("en-crypt")) {
            String hint = parser.getAttributeValue(null, "hint");
            // nextText below reads the element's text as the button label and likewise leaves the
            // parser on the end tag.
            String cipher = parser.getAttributeValue(null, "cipher");
            ((EnmlRenderer) renderer).writeEncryptedButton(writer, parser.nextText(), hint, cipher);
        } else {
            copyStartTag();
        }
    }

    @Override
    public void parseDocument() throws XmlPullParserException, IOException 
    {
    	String enmlandroidNbSpChar="\u00A0";
        int eventType = parser.getEventType();
        // With DOCTYPE processing off, &nbsp; would be unknown. This maps it to U+00A0.
        parser.defineEntityReplacementText("nbsp", enmlandroidNbSpChar);
        // Reused for every text event: getTextCharacters fills it with the start offset and length
        // of the text inside the returned buffer.
        int[] holderForStartAndLength = new int[2];
        while (eventType != XmlPullParser.END_DOCUMENT) 
        {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    handleStartTag();
                    break;
                }
                case XmlPullParser.END_TAG: {
                	handleEndTag();
                    break;
                }
                case XmlPullParser.TEXT: {
                    char[] charText = parser.getTextCharacters(holderForStartAndLength);
                    String text = new String(charText, holderForStartAndLength[0],
                            holderForStartAndLength[1]);
                    if(editableWriter==null)
                    {
                    	writeText(text, true);
                    }else
                    {
                    	// Escaped here because writeEditable writes its text verbatim.
                    	StringWriter escaped = new StringWriter();
                    	EnmlWriter.escapeText(escaped, text);
                    	text = escaped.toString();
                    	this.editableWriter.writeEditable(text, this.writer);
                    }
                    break;
                }                    
            }
            eventType = parser.next();
        }
    }
	@Override
	protected void handleEndTag() throws IOException {
		        String tagName = parser.getName().toLowerCase();
		        if (tagName.equals("en-note")) {
		        	if(this.editableWriter !=null)
		        	{
		        		writer.out.append("<div");
		        		EnmlWriter.writeAttribute(writer.out, "id", "edit--2", true);
		        		EnmlWriter.writeAttribute(writer.out, "class", "editableButton", true);
		        		EnmlWriter.writeAttribute(writer.out, "style", "padding: 0.3em; background-color:Gainsboro; color:white; font-size:0.9em", true);
		        		EnmlWriter.writeAttribute(writer.out, "onClick", "edit(this)", true);
		        		writer.endStartTagInline();
		        		writer.out.write(endPlaceholder);
		        		writer.out.append("</div>");
		        	}
		            writer.out.append("</body>");
		        } else if (tagName.equals("en-todo") || tagName.equals("en-media") || tagName.equals("en-crypt")) {
		        } else {
		            this.writer.writeEndTag(tagName);
		        }		
	}
}
