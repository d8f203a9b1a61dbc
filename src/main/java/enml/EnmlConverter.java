package enml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.ui.EnumConverter;
import android.text.TextUtils;

/**
 * Holds no instance state: each method builds its own parser from pullParserFactory, which comes
 * through ParserUtils, and only reads the static tables, so one instance can serve any number of
 * calls.
 */
public class EnmlConverter extends ParserUtils {
   private static final Map<String, String> tagReplacements = new HashMap();
   public static final List<String> inlineTags = Arrays.asList("em", "i", "u");
   /**
    * Checked against a whole link match in textToHtml to choose a mailto link over a plain href.
    */
   private static final Pattern emailPattern = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})");
   /**
    * The flag 2 is Pattern.CASE_INSENSITIVE. The first alternative is an email address between
    * word boundaries; the second is a host with optional scheme, credentials, port, path and
    * query. The query part accepts "&amp;" because the pattern runs on text that has already been
    * HTML-encoded.
    */
   private static final Pattern linkPattern = Pattern.compile("(\\b[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})\\b|\\b((ht|f)tp(s?)\\:\\/\\/|~/|/)?([\\w-]+:\\w+@)?([a-zA-Z]{1}([\\w-]*\\.)+([\\w]{2,5}))(:[\\d]{1,5})?((/?[\\w.-]+/)+|/?)[\\w.-]*((\\?[\\w-]+=[\\w-]+)?((&|&amp;)[\\w-]+=[\\w]+)*)?\\b)", 2);
   private static final HashMap<String, String> specialTagValues = new HashMap();
   /**
    * Tags whose start and end each add a space to search text so words in neighbouring blocks or
    * cells do not run together.
    */
   public static final Set<String> separatorTags;
   /**
    * Used by replaceWithLines: closing one of these tags after a split line repeats the tag around
    * each remaining line; cellTags instead wraps the lines in divs inside the cell.
    */
   private static Set<String> breakTags;
   private static Set<String> cellTags;
   /**
    * Tags that make extractPreview put one space before the next text it keeps.
    */
   private static final Set<String> blockBreakTags;

   public EnmlConverter() throws IOException {
   }

   /**
    * Copies one note's content into a writer that already has an open en-note, turning the
    * source's own en-note into a div with the same attributes so the result keeps a single root.
    * mergeNotes calls it once for each note.
    */
   private void copyBody(Reader in, EnmlWriter out) throws XmlPullParserException, IOException {
      XmlPullParser parser = pullParserFactory.newParser();
      parser.setInput(in);
      // The parser reads no DTD, so nbsp must be defined or "&nbsp;" fails to parse. Here it
      // becomes a plain space.
      parser.defineEntityReplacementText("nbsp", " ");
      int eventType = parser.getEventType();

      // Event codes from XmlPullParser: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT.
      while(eventType != 1) {
         String tag;
         switch(eventType) {
         case 2:
            tag = parser.getName().toLowerCase();
            if (!tag.equals("en-note")) {
               this.copyStartTag(out, parser);
            } else {
               out.output.append('<').append("div");
               EnmlWriter.writeAttributes(out, ParserUtils.toAttributeMap(parser));
               out.endStartTag();
            }
            break;
         case 3:
            tag = parser.getName().toLowerCase();
            if (!tag.equals("en-note")) {
               out.endTag(tag);
            } else {
               out.endTag("div");
            }
            break;
         case 4:
            String text = parser.getText();
            EnmlWriter.escapeText(out.output, text);
         }

         // next() merges entity references into text and does not report comments or processing
         // instructions, so those drop out of the copy.
         eventType = parser.next();
      }

   }

   /**
    * Builds the HTML that writeNoteFromFile and insertMediaHtml place in a note: the text, if any,
    * converted with links inside one div, then one self-closing en-media element for each media
    * reference with its type and the hex form of its hash. A null or empty text and a null or
    * empty list each contribute nothing, so both give "".
    */
   private static String buildHtmlBody(String noteText, List<EnmlConverter.MediaRef> mediaRefs) {
      StringBuilder builder = new StringBuilder("");
      if (noteText != null && noteText.length() > 0) {
         builder.append("<div>");
         builder.append(textToHtml(noteText, true));
         builder.append("</div>");
      }

      if (mediaRefs != null && mediaRefs.size() > 0) {
         Iterator<EnmlConverter.MediaRef> iterator = mediaRefs.iterator();

         while(iterator.hasNext()) {
            EnmlConverter.MediaRef mediaRef = iterator.next();
            builder.append("<").append("en-media").append(" type=\"");
            builder.append(mediaRef.type);
            builder.append("\" hash=\"");
            builder.append(EnumConverter.bytesToHex(mediaRef.hash));
            builder.append("\"/>");
         }
      }

      return builder.toString();
   }

   /**
    * Returns the pending separator that extractPlainText writes before the next text. br always
    * adds a newline, so two br give "\n\n"; div gives a newline only when none is pending and
    * something has been written; p adds one only when none is pending. For
    * "<div>a</div><div>b</div>" the first div leaves it "" because the output is empty, the end
    * tag sets "\n", and the result is "a\nb".
    */
   private String applyTagSpacing(String tagName, StringBuilder out, String space) {
      String lName = tagName.toLowerCase();
      if ("br".equals(lName)) {
         space = space + "\n";
      } else if ("div".equals(lName) && space.length() == 0 && out.length() > 0) {
         space = "\n";
      } else if ("p".equals(lName) && space.length() < 1) {
         space = space + "\n";
      }

      return space;
   }

   /**
    * Rewrites an en-media start tag: hash becomes the hex form of mediaRef.hash, type becomes
    * mediaRef.type, and every other attribute is copied in its original order.
    */
   private void writeMediaTag(EnmlWriter writer, XmlPullParser parser, EnmlConverter.MediaRef mediaRef) throws IOException, XmlPullParserException {
      writer.startTag(parser.getName());
      int count = parser.getAttributeCount();

      for(int i = 0; i < count; ++i) {
         String attrName = parser.getAttributeName(i);
         String val;
         if (attrName.equals("hash")) {
            val = EnumConverter.bytesToHex(mediaRef.hash);
            EnmlWriter.writeAttribute(writer.output, attrName, val, true);
         } else if (attrName.equals("type")) {
            val = mediaRef.type;
            EnmlWriter.writeAttribute(writer.output, attrName, val, true);
         } else {
            val = parser.getAttributeValue(i);
            EnmlWriter.writeAttribute(writer.output, attrName, val, true);
         }
      }

      // Closed with '>' rather than '/>' because the parser still sits on the start tag, and the
      // loop's END_TAG event writes the closing tag.
      writer.append('>');
   }

   /**
    * Turns plain text into HTML: each line is HTML-encoded, lines are joined with <br/>, and with
    * linkify set, email addresses and URLs become anchors. Null gives "".
    */
   public static String textToHtml(String text, boolean linkify) {
      String out = "";
      if (text == null) {
         return "";
      } else {
         // String.split drops trailing empty strings, so trailing newlines vanish: "a\n\nb\n"
         // gives "a<br/><br/>b".
         String[] parts = text.split("[\\n]");
         if (parts != null) {
            StringBuffer builder = new StringBuffer();
            boolean first = true;

            for(int index = 0; index < parts.length; ++index) {
               String part = parts[index];
               if (!first) {
                  builder.append("<br/>");
               } else {
                  first = false;
               }

               // Encoding happens before linkifying, which is why linkPattern must accept "&amp;"
               // inside query strings.
               builder.append(TextUtils.htmlEncode(part));
            }

            if (linkify) {
               Matcher matches = linkPattern.matcher(builder);
               builder = new StringBuffer();

               while(matches.find()) {
                  String group = matches.group();
                  // The whole match is tested against emailPattern, so only a match that is
                  // entirely an address becomes a mailto link.
                  if (emailPattern.matcher(group).matches()) {
                     group = "<a href=\"mailto:" + group + "\">" + group + "</a>";
                  } else {
                     try {
                        // new URL throws when the text has no protocol it knows, so a bare host
                        // name without a scheme such as http stays plain text.
                        new URL(group);
                        group = "<a href=\"" + group + "\">" + group + "</a>";
                     } catch (Exception ignored) {
                     }
                  }

                  matches.appendReplacement(builder, group);
               }

               matches.appendTail(builder);
            }

            out = builder.toString();
         }

         return out;
      }
   }

   /**
    * Writes a self-closing en-media element straight into the writer's output. The Writer must be
    * an EnmlWriter or the cast throws ClassCastException; the callers pass theirs.
    */
   private void writeMediaElement(Writer writer, EnmlConverter.MediaRef mediaRef) throws IOException {
      StringBuilder builder = (new StringBuilder("<")).append("en-media").append(" type=\"").append(mediaRef.type).append("\" hash=\"").append(EnumConverter.bytesToHex(mediaRef.hash)).append("\"/>");
      EnmlWriter out = (EnmlWriter)writer;
      out.output.append(builder);
   }

   /**
    * Copies a start tag and its attributes. For br and hr written as empty elements it consumes
    * the matching end tag with nextTag() and writes "/>", so no separate closing tag follows; any
    * other tag stays open until its END_TAG event.
    */
   private void copyStartTag(EnmlWriter writer, XmlPullParser parser) throws IOException, XmlPullParserException {
      String tagName = parser.getName();
      writer.startTag(tagName);
      int count = parser.getAttributeCount();

      for(int i = 0; i < count; ++i) {
         writer.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
      }

      if ((tagName.equalsIgnoreCase("br") || tagName.equalsIgnoreCase("hr")) && parser.isEmptyElementTag()) {
         parser.nextTag();
         writer.append('/');
      }

      writer.append('>');
   }

   /**
    * Copies a note, rewriting every en-media whose hash attribute equals oldHash exactly (case
    * matters) with the type and hash of mediaRef, and returns how many were rewritten. With
    * oldHash null nothing matches, the count is 0, and mediaRef is added as a new element just
    * before the closing en-note tag.
    */
   public final int replaceMediaByHash(Reader in, Writer processedWriter, String oldHash, EnmlConverter.MediaRef mediaRef) throws IOException {
      EnmlWriter out = new EnmlWriter(processedWriter);
      // getTextCharacters fills this with the start offset and the length of the text inside the
      // array it returns.
      int[] textSpan = new int[2];
      int replaceCount = 0;
      out.output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      out.output.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(in);
         parser.defineEntityReplacementText("nbsp", " ");

         // nextToken() rather than next() so entity references arrive as event 6 and are written
         // back unexpanded as "&name;", "&nbsp;" included.
         for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.nextToken()) {
            switch(eventType) {
            case 2:
               if ("en-media".equals(parser.getName().toLowerCase())) {
                  String hash = parser.getAttributeValue((String)null, "hash");
                  if (hash != null && hash.equals(oldHash)) {
                     this.writeMediaTag(out, parser, mediaRef);
                     ++replaceCount;
                  } else {
                     this.copyStartTag(out, parser);
                  }
               } else {
                  this.copyStartTag(out, parser);
               }
               break;
            case 3:
               // Inserting here, before endTag writes the closing en-note, puts the new media at
               // the end of the body.
               if ("en-note".equals(parser.getName().toLowerCase()) && oldHash == null) {
                  this.writeMediaElement(out, mediaRef);
               }

               out.endTag(parser.getName());
               break;
            case 4:
               char[] ch = parser.getTextCharacters(textSpan);
               String val = new String(ch, textSpan[0], textSpan[1]);
               EnmlWriter.escapeText(out.output, val);
               break;
            case 6:
               out.append('&').append(parser.getName()).append(';');
            }
         }

         return replaceCount;
      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      }
   }

   /**
    * Writes note markup that adds html and mediaRefs to an existing note file, or builds a new
    * note from them when the file is null or absent. The existing file is read twice: once to
    * decide with isOnlyLink where the new content goes, then again from a fresh stream because the
    * first reader is used up.
    */
   public final void writeNoteFromFile(File existingNote, Writer processedWriter, String html, List<EnmlConverter.MediaRef> mediaRefs) throws IOException {
      BufferedReader in = null;

      try {
         if (existingNote != null && existingNote.exists()) {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(existingNote)), 1024);
            boolean isMediaOnly = (new EnmlConverter()).isOnlyLink(in);
            in.close();
            in = new BufferedReader(new InputStreamReader(new FileInputStream(existingNote)), 1024);
            this.insertMediaHtml(in, processedWriter, html, isMediaOnly, mediaRefs);
            return;
         }

         // A new note is a declaration, DOCTYPE and styled en-note wrapping just the body from
         // buildHtmlBody.
         processedWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         processedWriter.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
         processedWriter.append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
         processedWriter.append(buildHtmlBody(html, mediaRefs));
         processedWriter.append("</en-note>");
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (Exception ignored) {
            }
         }

      }

   }

   /**
    * Copies a note and adds the body from buildHtmlBody once. With isMediaOnly the body goes just
    * before the first en-media start tag, so new text sits above the media; otherwise it goes just
    * before the closing en-note.
    */
   public final void insertMediaHtml(Reader in, Writer processedWriter, String html, boolean isMediaOnly, List<EnmlConverter.MediaRef> mediaRefs) throws IOException {
      boolean inserted = false;
      String insertAfterTag;
      boolean insertAfter;
      // insertAfter says whether to insert at the end tag of insertAfterTag (true) or before its
      // start tag (false).
      if (isMediaOnly) {
         insertAfterTag = "en-media";
         insertAfter = false;
      } else {
         insertAfterTag = "en-note";
         insertAfter = true;
      }

      EnmlWriter out = new EnmlWriter(processedWriter);
      out.output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      out.output.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(in);
         parser.defineEntityReplacementText("nbsp", " ");
         int eventType = parser.getEventType();

         while(eventType != 1) {
            String tag;
            switch(eventType) {
            case 2:
               tag = parser.getName().toLowerCase();
               if (!insertAfter && !inserted && insertAfterTag.equals(tag)) {
                  out.append(buildHtmlBody(html, mediaRefs));
                  inserted = true;
               }

               this.copyStartTag(out, parser);
               break;
            case 3:
               tag = parser.getName().toLowerCase();
               if (insertAfter && insertAfterTag.equals(tag)) {
                  out.append(buildHtmlBody(html, mediaRefs));
                  inserted = true;
               }

               // Fallback for a media-only note that turned out to hold no en-media: the body
               // still goes in once, at the end of en-note.
               if ("en-note".equalsIgnoreCase(tag) && !inserted) {
                  out.append(buildHtmlBody(html, mediaRefs));
                  inserted = true;
               }

               out.endTag(parser.getName());
               break;
            case 4:
               String text = parser.getText();
               EnmlWriter.escapeText(out.output, text);
            }

            // next() folds entities into text, and nbsp was defined as a space, so non-breaking
            // spaces come out as plain spaces in the copy.
            eventType = parser.next();
         }

      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      }
   }

   /**
    * Copies a note and adds one en-media element for mediaRef just before the closing en-note,
    * leaving everything else as it was.
    */
   public final void appendMediaToNote(Reader in, Writer writer, EnmlConverter.MediaRef mediaRef) throws IOException {
      EnmlWriter out = new EnmlWriter(writer);
      int[] textSpan = new int[2];
      out.output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      out.output.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(in);
         parser.defineEntityReplacementText("nbsp", " ");

         for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.nextToken()) {
            switch(eventType) {
            case 2:
               String tagName = parser.getName().toLowerCase();
               this.copyStartTag(out, parser);
               break;
            case 3:
               if ("en-note".equals(parser.getName().toLowerCase())) {
                  this.writeMediaElement(out, mediaRef);
               }

               out.endTag(parser.getName());
               break;
            case 4:
               char[] ch = parser.getTextCharacters(textSpan);
               String val = new String(ch, textSpan[0], textSpan[1]);
               EnmlWriter.escapeText(out.output, val);
               break;
            case 6:
               out.append('&').append(parser.getName()).append(';');
            }
         }

      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      }
   }

   public void applyToDoStates(Map<Integer, Boolean> newStates, Writer writer, Reader in) throws IOException {
      String val = null;
      EnmlWriter out = new EnmlWriter(writer);
      int[] textSpan = new int[2];
      int todoCounter = 0;
      out.output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      out.output.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(in);
         parser.defineEntityReplacementText("nbsp", " ");

         for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.nextToken()) {
            switch(eventType) {
            case 2:
               if (!"en-todo".equals(parser.getName().toLowerCase())) {
                  this.copyStartTag(out, parser);
               } else {
                  out.output.append('<').append("en-todo");
                  // A box found in the map is written with only the checked attribute, so any
                  // other attribute it had is dropped. With newStates {1: true} and three boxes,
                  // only the second gets checked="true".
                  if (newStates.containsKey(todoCounter)) {
                     boolean ischecked = newStates.get(todoCounter);
                     String checked = String.valueOf(ischecked).toLowerCase();
                     EnmlWriter.writeAttribute(out.output, "checked", checked, true);
                  } else {
                     EnmlWriter.writeAttributes(out, ParserUtils.toAttributeMap(parser));
                  }

                  out.endEmptyTag();
                  ++todoCounter;
               }
               break;
            case 3:
               out.endTag(parser.getName());
               break;
            case 4:
               char[] ch = parser.getTextCharacters(textSpan);
               val = new String(ch, textSpan[0], textSpan[1]);
               EnmlWriter.escapeText(out.output, val);
               break;
            case 6:
               out.append('&').append(parser.getName()).append(';');
            }
         }

      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      }
   }

   public StringBuilder extractSearchText(Reader in) throws IOException {
      StringBuilder out = new StringBuilder();

      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(in);
         parser.defineEntityReplacementText("nbsp", " ");

         for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
            String text;
            String tag;
            switch(eventType) {
            case 2:
               tag = parser.getName().toLowerCase();
               String specialValue = specialTagValues.get(tag);
               if (specialValue != null) {
                  out.append(' ');
                  out.append(specialValue);
                  String altVal;
                  // The checked value joins the marker with no space, so an unchecked box reads "
                  // _en_todo_false" and a box without the attribute gives the same.
                  if ("en-todo".equals(tag)) {
                     altVal = parser.getAttributeValue((String)null, "checked");
                     altVal = altVal != null ? altVal : "false";
                     out.append(altVal);
                  }

                  // The alt attribute is only looked at on the marker tags, since it sits inside
                  // the specialValue branch.
                  altVal = parser.getAttributeValue((String)null, "alt");
                  if (altVal != null) {
                     out.append(' ');
                     out.append(altVal.trim());
                  }
               }

               if (separatorTags.contains(tag)) {
                  out.append(' ');
               }
               break;
            case 3:
               tag = parser.getName().toLowerCase();
               if (separatorTags.contains(tag)) {
                  out.append(' ');
               }
               break;
            case 4:
               text = parser.getText();
               out.append(text);
            }
         }
      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      } catch (Error ignored) {
      }

      // An Error thrown during parsing is swallowed by the catch above, and the text gathered
      // until then is returned.
      return out;
   }

   /**
    * Converts a note to readable plain text with newlines for br, div and p. The contents of
    * en-crypt are skipped and pre content is kept verbatim.
    */
   public CharSequence extractPlainText(Reader in) throws IOException {
      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(in);
         // Defined as U+00A0 here, and since "\\s" in Java does not match U+00A0 by default,
         // non-breaking spaces survive the whitespace replacement below.
         parser.defineEntityReplacementText("nbsp", "\u00a0");
         StringBuilder out = new StringBuilder();
         int eventType = parser.getEventType();
         String sep = "";
         boolean insidePre = false;

         while(eventType != 1) {
            String text;
            String tag;
            switch(eventType) {
            case 2:
               tag = parser.getName().toLowerCase();
               if ("pre".equals(tag)) {
                  insidePre = true;
               } else if ("en-crypt".equalsIgnoreCase(tag)) {
                  // nextText() reads past the encrypted text to the element's end tag, so neither
                  // the content nor that end tag reaches the switch.
                  parser.nextText();
               } else {
                  sep = this.applyTagSpacing(tag, out, sep);
               }
               break;
            case 3:
               tag = parser.getName().toLowerCase();
               if ("pre".equals(tag)) {
                  insidePre = false;
               } else if ("div".equals(tag) && sep.length() == 0 || "p".equals(tag) && sep.length() < 1) {
                  sep = "\n";
               }
               break;
            case 4:
               text = parser.getText();
               if (insidePre) {
                  out.append(text);
               } else if (text.length() > 0 && !parser.isWhitespace()) {
                  out.append(sep);
                  out.append(text.replaceAll("\\s", " "));
                  sep = "";
               }
            }

            eventType = parser.next();
         }

         return out;
      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      }
   }

   // True when the note holds only simple formatting tags, media without text after it,
   // and links whose text matches their href.
   public boolean isOnlyLink(Reader in) {
      // Plain text outside links is also accepted as long as no media has appeared yet. An empty
      // note returns true, and any exception returns false.
      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(in);
         parser.defineEntityReplacementText("nbsp", " ");
         int eventType = parser.getEventType();
         boolean isMedia = false;
         String urlString = null;

         while(eventType != 1) {
            String text;
            String lcase;
            String lowcaseText;
            switch(eventType) {
            case 2:
               lcase = parser.getName().toLowerCase();
               if (lcase.equals("en-media")) {
                  isMedia = true;
               } else if (!tagReplacements.containsKey(lcase)) {
                  if (!lcase.equals("a")) {
                     return false;
                  }

                  urlString = parser.getAttributeValue((String)null, "href");
               }
               break;
            case 3:
               lcase = parser.getName().toLowerCase();
               if (lcase.equals("a")) {
                  urlString = null;
               }
               break;
            case 4:
               text = parser.getText().trim();
               // The text is trimmed first, so whitespace after media is allowed but any visible
               // text after an en-media start tag is not.
               if (isMedia && text.length() > 0) {
                  return false;
               }

               if (urlString != null) {
                  lcase = urlString.toLowerCase();
                  lowcaseText = text.toLowerCase();
                  if (!lowcaseText.equals(lcase) && !lcase.equals("http://" + lowcaseText) && !lcase.equals("https://" + lowcaseText) && !lcase.equals("mailto:" + lowcaseText)) {
                     return false;
                  }
               }
            }

            eventType = parser.next();
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Returns the hash attribute of each en-media element in document order, lowercased, with
    * duplicates kept; elements without a hash are skipped.
    */
   public final List<String> extractMediaHashes(Reader in) throws IOException {
      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(in);
         parser.defineEntityReplacementText("nbsp", " ");
         List<String> hashes = new ArrayList();

         for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
            String val;
            switch(eventType) {
            case 2:
               val = parser.getName().toLowerCase();
               if ("en-media".equals(val)) {
                  val = parser.getAttributeValue((String)null, "hash");
                  if (val != null) {
                     hashes.add(val.toLowerCase());
                  }
               }
            }
         }

         return hashes;
      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      }
   }

   /**
    * Writes one note holding the body of existingStart, then a div with the escaped separator
    * framed by line breaks, then the body of existingEnd. Each reader must hold a whole note,
    * since copyBody turns each source en-note into a div.
    */
   public void mergeNotes(Reader existingStart, String separator, Reader existingEnd, Writer out) throws IOException {
      EnmlWriter writer = new EnmlWriter(out);
      writer.output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.output.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

      try {
         writer.output.append('<');
         writer.output.append("en-note");
         writer.endStartTag();
         this.copyBody(existingStart, writer);
         writer.output.append('<');
         writer.output.append("div");
         writer.endStartTag();
         // One break before the separator and two after it set the separator apart from both
         // notes.
         writer.output.append("<br/>");
         EnmlWriter.escapeText(writer.output, separator);
         writer.output.append("<br/>");
         writer.output.append("<br/>");
         writer.endTag("div");
         this.copyBody(existingEnd, writer);
         writer.endTag("en-note");
      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      }
   }

   // whichLine -1 inserts the lines right after the note start, -2 right before the note end.
   public void replaceWithLines(int whichLine, String[] replacement, Writer out, Reader originalNote) throws IOException {
      EnmlWriter writer = new EnmlWriter(out);
      writer.output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.output.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(originalNote);
         parser.defineEntityReplacementText("nbsp", "\u00a0");
         int eventType = parser.getEventType();
         // Despite its name, indent holds the lowercase name of the latest start tag and is reset
         // to "" by every end tag, so it tells which element a text event sits directly in.
         String indent = "";
         boolean skipAfterLine = false;
         // Counts text events, including whitespace-only text between tags, but not text directly
         // inside en-crypt. A whichLine of 0 or more picks the text event with that index.
         int taxtIndex = 0;

         while(eventType != 1) {
            String tagName;
            switch(eventType) {
            case 2:
               indent = parser.getName().toLowerCase();
               this.copyStartTag(writer, parser);
               // Lines for whichLine -1 go in their own div right after the en-note start tag is
               // copied.
               if (whichLine == -1 && "en-note".equalsIgnoreCase(indent)) {
                  writer.output.append('<').append("div");
                  writer.endStartTag();
                  writer.writeLines(replacement);
                  writer.endTag("div");
               }
               break;
            case 3:
               tagName = parser.getName();
               // After a text line was split, end tags are copied until a table cell or break tag
               // closes; that closing element receives the remaining lines.
               if (skipAfterLine) {
                  int r;
                  // Tag names are matched exactly here because tagName is not lowercased. In a
                  // cell each remaining line gets a div of its own before the cell is closed.
                  if (cellTags.contains(tagName)) {
                     for(r = 1; r < replacement.length; ++r) {
                        writer.output.append('<').append("div");
                        writer.endStartTag();
                        writer.append(replacement[r]);
                        writer.endTag("div");
                     }

                     writer.endTag(tagName);
                     skipAfterLine = false;
                  } else if (breakTags.contains(tagName)) {
                     for(r = 1; r < replacement.length; ++r) {
                        writer.startTag(tagName);
                        writer.endStartTag();
                        writer.append(replacement[r]);
                        writer.endTag(tagName);
                     }

                     writer.endTag(tagName);
                     skipAfterLine = false;
                  } else {
                     writer.endTag(tagName);
                  }
               } else {
                  if ("en-note".equalsIgnoreCase(tagName) && whichLine == -2) {
                     writer.output.append('<').append("div");
                     writer.endStartTag();
                     writer.writeLines(replacement);
                     writer.endTag("div");
                  }

                  writer.endTag(tagName);
               }

               indent = "";
               break;
            case 4:
               // The chosen text is replaced, never copied. A null or empty replacement simply
               // removes it.
               if (taxtIndex == whichLine && !"en-crypt".equalsIgnoreCase(indent)) {
                  if (replacement != null && replacement.length != 0) {
                     if ("en-todo".equalsIgnoreCase(indent)) {
                        writer.append(replacement[0]);

                        for(int l = 1; l < replacement.length; ++l) {
                           writer.output.append('<').append("div");
                           writer.endStartTag();
                           if (replacement[l] != null && replacement[l].length() > 0) {
                              writer.output.append('<').append("en-todo");
                              writer.endStartTag();
                              writer.endTag("en-todo");
                           } else {
                              writer.output.append("<br/>");
                           }

                           writer.append(replacement[l]);
                           writer.endTag("div");
                        }
                     } else {
                        writer.append(replacement[0]);
                        // A single line needs no further work; more lines wait for the enclosing
                        // cell or break tag to close.
                        if (replacement.length > 1) {
                           skipAfterLine = true;
                        }
                     }
                  }
               } else {
                  String text = parser.getText();
                  EnmlWriter.escapeText(writer.output, text);
               }

               if (!"en-crypt".equalsIgnoreCase(indent)) {
                  ++taxtIndex;
               }
            }

            eventType = parser.next();
         }

      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      }
   }

   /**
    * Builds a one-line preview of at most maxLen text characters, without markup. en-crypt content
    * is skipped, block tags turn into one space, and runs of whitespace and non-breaking spaces
    * collapse to one space. A maxLen of 0 or less yields "".
    */
   public final String extractPreview(Reader in, int maxLen) throws IOException {
      try {
         XmlPullParser parser = pullParserFactory.newParser();
         parser.setInput(in);
         parser.defineEntityReplacementText("nbsp", " ");
         Stack<String> tStack = new Stack();
         StringWriter writer = new StringWriter();
         EnmlWriter out = new EnmlWriter(writer);
         int length = 0;
         boolean done = false;
         boolean whitespace = false;
         boolean insideCrypt = false;

         int eventType;
         // The loop stops as soon as the counted length reaches maxLen, so the rest of the note is
         // never parsed.
         for(eventType = parser.getEventType(); eventType != 1 && length < maxLen; eventType = parser.next()) {
            String tagName;
            switch(eventType) {
            case 2:
               tagName = parser.getName().toLowerCase();
               if (tagName.equals("en-crypt")) {
                  insideCrypt = true;
               }

               // The flag only marks that a space is owed; the space is written before the next
               // kept text and is not counted in length.
               if (blockBreakTags.contains(tagName)) {
                  whitespace = true;
               }
               break;
            case 3:
               tagName = parser.getName().toLowerCase();
               if (tagName.equals("en-crypt")) {
                  insideCrypt = false;
               }

               if (blockBreakTags.contains(tagName)) {
                  whitespace = true;
               }
            // Event 3 falls through to this break; event 5 (CDSECT) is never reported by next(),
            // which merges CDATA into text.
            case 5:
            default:
               break;
            case 4:
               if (!insideCrypt) {
                  String value = parser.getText();
                  if (whitespace) {
                     out.append(' ');
                     whitespace = false;
                  }

                  tagName = value.replaceAll("[\\s\u00a0]+", " ");
                  int tLen = tagName.length();
                  // A chunk that would reach maxLen is cut one character short of the room left
                  // and marked done. With maxLen 10, length 0 and "hello world", tLen becomes 10,
                  // "hello wor" is written, length reaches 10 and the loop ends.
                  if (tLen + length >= maxLen) {
                     tLen = maxLen - length;
                     tagName = tagName.substring(0, tLen - 1);
                     done = true;
                  }

                  length += tLen;
                  out.output.append(tagName);
               }
            }
         }

         // "..." is added only when text was cut, so a note shorter than maxLen has no ellipsis.
         if (done) {
            out.output.append("...");
         }

         Iterator<String> tagIterator = tStack.iterator();

         while(tagIterator.hasNext()) {
            String tag = tagIterator.next();
            out.endTag(tag);
         }

         out.output.close();
         return writer.toString();
      } catch (XmlPullParserException e) {
         throw new IOException("Parsing value:" + e.getMessage());
      }
   }

   static {
      // isOnlyLink reads only the keys of this map.
      tagReplacements.put("br", "\n");
      tagReplacements.put("p", "\n");
      tagReplacements.put("div", "\n");
      tagReplacements.put("font", "");
      tagReplacements.put("span", "");
      tagReplacements.put("pre", "");
      tagReplacements.put("en-note", "");
      HashMap<String, String> validTags = new HashMap();
      validTags.put("br", "");
      validTags.put("p", "");
      validTags.put("div", "");
      validTags.put("font", "");
      validTags.put("span", "");
      validTags.put("b", "");
      validTags.put("i", "");
      validTags.put("u", "");
      validTags.put("em", "");
      validTags.put("strong", "");
      validTags.put("a", "");
      validTags.put("pre", "");
      validTags.put("ul", "");
      validTags.put("ol", "");
      validTags.put("li", "");
      validTags.put("strike", "");
      validTags.put("sup", "");
      validTags.put("sub", "");
      validTags.put("en-todo", "");
      validTags.put("en-note", "");
      validTags.put("hr", "");
      validTags.put("table", "");
      validTags.put("tbody", "");
      validTags.put("tr", "");
      validTags.put("td", "");
      validTags.put("th", "");
      validTags.put("en-crypt", "");
      validTags.put("h1", "");
      validTags.put("h2", "");
      validTags.put("h3", "");
      validTags.put("h4", "");
      validTags.put("h5", "");
      validTags.put("h6", "");
      validTags.put("blockquote", "");
      validTags.put("colgroup", "");
      validTags.put("col", "");
      // The marker words that extractSearchText writes in place of these two tags.
      specialTagValues.put("en-todo", "_en_todo_");
      specialTagValues.put("en-crypt", "_en_crypt_");
      // A set, so the repeated "br" is stored once.
      separatorTags = new HashSet();
      separatorTags.addAll(Arrays.asList("br", "p", "br", "td"));
      separatorTags.addAll(Arrays.asList("th", "li", "div", "hr"));
      separatorTags.addAll(Arrays.asList("dd", "dt", "img", "en-todo"));
      separatorTags.add("en-crypt");
      separatorTags.add("en-note");
      separatorTags.add("en-media");
      breakTags = new HashSet();
      breakTags.add("p");
      breakTags.add("div");
      breakTags.add("li");
      breakTags.add("dd");
      breakTags.add("p");
      breakTags.add("br");
      cellTags = new HashSet();
      cellTags.add("th");
      cellTags.add("td");
      // blockBreakTags is filled from the array below so extractPreview can test membership
      // quickly.
      blockBreakTags = new HashSet();
      String[] tags = new String[]{"br", "p", "th", "tr", "hr", "div", "table", "li", "dd"};

      for(int index = 0; index < tags.length; ++index) {
         String tag = tags[index];
         blockBreakTags.add(tag);
      }

   }

   /**
    * Pairs the raw hash bytes of a media item with its type attribute; every method that writes it
    * turns the hash into hex with EnumConverter.bytesToHex.
    */
   public static class MediaRef {
      public final byte[] hash;
      public final String type;

      public MediaRef(byte[] hash, String type) {
         this.hash = hash;
         this.type = type;
      }
   }

   public static class IndexedText {
      public String label = null;
      public Integer index = null;
   }
}
