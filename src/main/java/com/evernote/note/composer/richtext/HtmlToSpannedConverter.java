/*
 * Converts an XHTML-style markup string into an Android Spanned by walking the tokens of an XML
 * pull parser. Each start tag pushes a StyleObject onto tagStack, recording where its text begins
 * in the output. Text is appended with control whitespace removed. Each end tag pops the matching
 * entry and sets spans from that recorded offset to the current end of the output. CSS style and
 * font attributes become spans through applyStyleAttributes, applyFontAttributes and
 * createStyleSpan, and custom Evernote spans keep the original markup values alongside the visual
 * spans. en-crypt tags store their attributes and text in fields until the end tag turns them into
 * a placeholder, and tags not handled here go to an optional TagHandler.
 */
package com.evernote.note.composer.richtext;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import logging.Logger2;
import app.notebook.AppUtils;
import enml.PullParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class processes HTML strings into spans that can be inserted into a rich text editing view.
 */
public class HtmlToSpannedConverter extends DefaultHandler {

    /**
     * Used to log size values that fail to parse and to report end tags that fail while
     * converting.
     */
    protected static final Logger2 LOG = new Logger2(HtmlToSpannedConverter.class.getSimpleName(), null);
    /**
     * Indexed by the heading digit minus '1', so h1 scales to 1.5f and h6 stays at 1.0f.
     */
    private static final float[] HEADER_SCALES = new float[] {
            1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f
    };
    /**
     * Set on each convert call. It receives the start and end tags that no branch here handles,
     * and may be null.
     */
    private TagHandler tagHandler;
    /**
     * Rebuilt by each convert call. Helpers receive it as their builder parameter, yet some also
     * write to this field directly; within convert both refer to the same object.
     */
    private SpannableStringBuilder output;
    /**
     * Keys are lowercase CSS color names and values are 24-bit RGB with no alpha. colorFromString
     * adds the opaque alpha byte.
     */
    private static HashMap<String, Integer> NAMED_COLORS = new HashMap<String, Integer>();

    static {
        NAMED_COLORS.put("aqua", 0x00ffff);
        NAMED_COLORS.put("black", 0x000000);
        NAMED_COLORS.put("blue", 0x0000ff);
        NAMED_COLORS.put("fuchsia", 0xff00ff);
        NAMED_COLORS.put("gray", 0x808080);
        NAMED_COLORS.put("green", 0x008000);
        NAMED_COLORS.put("grey", 0x808080);
        NAMED_COLORS.put("lime", 0x00ff00);
        NAMED_COLORS.put("maroon", 0x800000);
        NAMED_COLORS.put("navy", 0x000080);
        NAMED_COLORS.put("olive", 0x808000);
        NAMED_COLORS.put("purple", 0x800080);
        NAMED_COLORS.put("red", 0xff0000);
        NAMED_COLORS.put("silver", 0xc0c0c0);
        NAMED_COLORS.put("teal", 0x008080);
        NAMED_COLORS.put("white", 0xffffff);
        NAMED_COLORS.put("yellow", 0xffff00);
    }

    /**
     * Parses a color given as a hex value, an integer value (see {@link Integer#decode(java.lang.String)})
     * or as rgb(r, g, b).
     *
     * @param colorString Color description
     * @param defaultValue Value returned if #colorString is null
     * @return The decoded color as an <code>int</code>
     */
    private static final int parseColor(final CharSequence colorString, final int defaultValue) {
        // A null input returns the caller's default without any parsing.
        if (colorString == null) {
            return defaultValue;
        }

        // An rgb(...) value is rewritten as a hex string. The text between the first '(' and the
        // first ')' is split on commas, and each of the first three parts is formatted as two hex
        // digits, so "rgb(255, 0, 16)" becomes "#FF0010".
        String tmp = colorString.toString();
        if (tmp.startsWith("rgb(")) {
            if (tmp.startsWith("rgb(")) {
                tmp = tmp.substring(tmp.indexOf("(") + 1, tmp.indexOf(")"));
                String[] s = tmp.split(",");
                if (s != null && s.length > 2) {
                    tmp = "#" + String.format("%02X", Integer.parseInt(s[0].trim())) + String.format("%02X", Integer.parseInt(s[1].trim()))
                            + String.format("%02X", Integer.parseInt(s[2].trim()));
                } else {
                    tmp = null;
                }
            } else {
                tmp = null;
            }
        }

        // The prefix decides the radix: an optional '-', then "0x" or "0X" for hex, a leading '0'
        // for octal, '#' for hex, and decimal otherwise. For example, "#ff0000" is parsed as
        // "ff0000" in radix 16, and "010" is parsed as "10" in radix 8.
        int colorInt;
        int firstCharIndex = 0;
        int radix = 10;
        boolean negative = false;
        final int len = tmp.length();
        if ('-' == tmp.charAt(firstCharIndex)) {
            negative = true;
            firstCharIndex++;
        }

        // A lone "0", optionally after '-', returns 0 at once without the alpha byte being added.
        if ('0' == tmp.charAt(firstCharIndex)) {
            // Quick check for a zero by itself
            if (firstCharIndex == (len - 1)) {
                return 0;
            }
            char secondCh = tmp.charAt(firstCharIndex + 1);
            if ('x' == secondCh || 'X' == secondCh) {
                firstCharIndex += 2;
                radix = 16;
            } else {
                firstCharIndex++;
                radix = 8;
            }
        } else if ('#' == tmp.charAt(firstCharIndex)) {
            firstCharIndex++;
            radix = 16;
        }

        // Integer.parseInt throws NumberFormatException for digits that are invalid in the radix
        // or for a value beyond the int range. colorFromString catches this.
        colorInt = Integer.parseInt(tmp.substring(firstCharIndex), radix);
        colorInt = (negative) ? -colorInt : colorInt;
        // The alpha byte is forced to ff, so a parsed 0x123456 returns 0xff123456.
        colorInt |= 0xff000000;
        return colorInt;
    }

    /**
     * Returns the attributes of the parser's current tag as "name=value" strings, or null if there are none.
     */
    public static String[] getAttributeStrings(XmlPullParser parser) {
        // Each entry has the form "name=value". Consumers split it at the first '=', so an '='
        // inside the value is kept.
        if (parser.getAttributeCount() == 0) {
            return null;
        }

        int N = parser.getAttributeCount();
        if (N == 0) {
            return null;
        }
        String[] attributes = new String[N];
        for (int i = 0; i < N; i++) {
            attributes[i] = parser.getAttributeName(i) + "=" + parser.getAttributeValue(i);
        }
        return attributes;
    }

    /**
     * Stack used for keeping track of nested tags
     */
    Stack tagStack = new Stack();

    /**
     * Parser for the source markup.
     */
    XmlPullParser parser;

    /**
     * Defaults to false. When false, table start tags are not pushed onto tagStack, and table end
     * tags go straight to the TagHandler without being matched against the stack.
     */
    private boolean allowTables;

    /**
     * Custom interface for handling (non-standard) tags.
     */
    public interface TagHandler {
        /**
         * Handle the specified tag.
         *
         * @param opening true if this is the beginning of the tag, false otherwise
         * @param tag The name of the tag.
         * @param parser The parser.  This can be used to extract other attributes from the tag.
         * @param output The output spannable object.
         */
        public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack tagStack)
                throws SAXException;
    }

    /**
     * The parser is created once here. Each convert call reuses it through setInput.
     */
    public HtmlToSpannedConverter() throws ParserConfigurationException, SAXException, IOException, XmlPullParserException {
        parser = new PullParserFactory().newParser();
    }

    /**
     * The span runs from startIndex to the builder's current end. With exclusive-exclusive flags,
     * text inserted later at either edge is not covered by the span.
     */
    private void applySpan(SpannableStringBuilder builder, int startIndex, Object object) {
        builder.setSpan(object, startIndex, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A start offset past the end is clamped to 0, and nothing is done on an empty builder. Any
     * QuoteSpan overlapping the range stops the method, so nested blockquotes keep only the span
     * set by whichever closed first (the inner one). Otherwise it sets a plain QuoteSpan for
     * drawing, plus an EvernoteBlockQuoteSpan holding the attributes re-serialized as name="value"
     * pairs joined by spaces.
     */
    private void applyBlockQuoteSpan(SpannableStringBuilder builder, int startIndex, String[] styleAttributes) {
        final int endIndex = builder.length();
        if (startIndex > endIndex) {
            if (endIndex == 0) {
                return;
            }
            startIndex = 0;
        }
        final QuoteSpan[] quoteSpans = builder.getSpans(startIndex, endIndex, QuoteSpan.class);
        if (quoteSpans != null && quoteSpans.length > 0) {
            return; // We already have a quote span in this range
        }

        // This sets the QuoteSpan that draws the quote bar. It writes to the output field, which
        // in convert is the same object as builder.
        output.setSpan(new QuoteSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String attr = null;
        // Null entries are skipped. If every entry is null, attr stays null, and an entry without
        // '=' is copied as it stands. For example, ["style=color:red", "x"] becomes
        // style="color:red" x.
        if (styleAttributes != null && styleAttributes.length > 0) {
            boolean firstTime = true;
            StringBuilder b = null;
            for (String s : styleAttributes) {
                if (s == null) {
                    continue;
                }
                if (b == null) {
                    b = new StringBuilder();
                }
                if (!firstTime) {
                    b.append(" ");
                } else {
                    firstTime = false;
                }
                int i = s.indexOf("=");
                if (i != -1) {
                    b.append(s.substring(0, i));
                    b.append("=\"");
                    b.append(s.substring(i + 1));
                    b.append("\"");
                } else {
                    b.append(s);
                }
            }
            if (b != null) {
                attr = b.toString();
            }
        }

        final EvernoteBlockQuoteSpan quoteSpan = new EvernoteBlockQuoteSpan(attr);
        output.setSpan(quoteSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Handles the color, face and size attributes of a font tag over the range from startIndex to
     * the current end. A start offset past the end is clamped to 0 unless the builder is empty,
     * and a null entry ends the loop.
     */
    private void applyFontAttributes(SpannableStringBuilder builder, int startIndex, String[] tagAttributes) {
        final int spanLength = builder.length();
        if (tagAttributes == null || tagAttributes.length == 0) {
            return;
        }
        if (startIndex > spanLength) {
            if (spanLength == 0) {
                return;
            }
            startIndex = 0;
        }

        for (String attr : tagAttributes) {
            if (attr == null) {
                break;
            }
            // The value is everything after the first '='. For an entry with no '=', indexOf
            // returns -1, so the whole string is used.
            String value = attr.substring(attr.indexOf("=") + 1).trim();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            if (attr.startsWith("color=")) {
                // A value such as "@name" is looked up by name among the platform's android color
                // resources. An unknown name gives id 0, and then no span is added.
                if (value.startsWith("@")) {
                    final Resources resources = Resources.getSystem();
                    final int id = resources.getIdentifier(value.substring(1), "color", "android");
                    if (id != 0) {
                        final ColorStateList colorStateList = resources.getColorStateList(id);
                        builder.setSpan(new TextAppearanceSpan(null, 0, 0, colorStateList, null), startIndex, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // colorFromString returns -1 when parsing fails, which as a color int is
                    // opaque white (0xffffffff).
                    final int newColor = colorFromString(value);
                    builder.setSpan(new ForegroundColorSpan(newColor), startIndex, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (attr.startsWith("face=")) {
                builder.setSpan(new TypefaceSpan(value), startIndex, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (attr.startsWith("size=")) { /* handle size */

                // A size that cannot be parsed as a float is logged, and the scale stays at 1f.
                float relativeSize = 1f;
                try {
                    relativeSize = Float.parseFloat(value);
                } catch (Exception ex) {
                    LOG.error("", ex);
                }

                // check if there is a size span
                final AbsoluteSizeSpan[] sizeSpans = builder.getSpans(startIndex, spanLength, AbsoluteSizeSpan.class);
                // A visual RelativeSizeSpan is added only when no absolute or relative size span
                // already overlaps the range. Nested elements close first, so the innermost size
                // wins. The EvernoteRelativeSizeSpan holding the raw size value is added in every
                // case.
                if (sizeSpans == null || sizeSpans.length == 0) {
                    // check if there is a relative size span
                    final RelativeSizeSpan[] relSizeSpans = output.getSpans(startIndex, spanLength, RelativeSizeSpan.class);
                    if (relSizeSpans == null || relSizeSpans.length == 0) {
                        float scale = 1f;
                        // HTML font sizes 1 to 7 map to fixed scales, and fractions are truncated,
                        // so "4.5" gives case 4 and a scale of 1.12f. Sizes below 1 use 0.62f and
                        // sizes above 7 use 3.0f.
                        if (relativeSize >= 1 && relativeSize <= 7) {
                            // Calculate the relative size
                            switch ((int) relativeSize) {
                                case 1:
                                    scale = 0.62f;
                                    break;
                                case 2:
                                    scale = 0.81f;
                                    break;
                                case 3:
                                    scale = 1.00f;
                                    break;
                                case 4:
                                    scale = 1.12f;
                                    break;
                                case 5:
                                    scale = 1.50f;
                                    break;
                                case 6:
                                    scale = 2.0f;
                                    break;
                                case 7:
                                    scale = 3.0f;
                                    break;
                                default:
                                    scale = relativeSize;
                                    break;
                            }
                        } else if (relativeSize < 1) {
                            scale = 0.62f;
                        } else {
                            scale = 3.0f;
                        }
                        builder.setSpan(new RelativeSizeSpan(scale), startIndex, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // keep the original size attribute in a custom span
                builder.setSpan(new EvernoteRelativeSizeSpan(relativeSize, "font", new String[] {
                        "size"
                }, new String[] {
                    value
                }), startIndex, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Handles style= and align= attributes over the range from startIndex to the current end. The
     * inTableCell flag is copied into any UnsupportedSpan that is created.
     */
    private void applyStyleAttributes(SpannableStringBuilder builder, int startIndex, String[] tagAttributes, boolean inTableCell) {
        if (tagAttributes == null || tagAttributes.length == 0) {
            return;
        }

        for (String attr : tagAttributes) {
            if (attr == null) {
                continue;
            }
            if (attr.startsWith("style=")) {
                // The style value is split on ';' into declarations, and each declaration on ':'
                // into a property and a value. For example, "color: red; font-weight: bold" yields
                // two spans.
                final String singleStyle = attr.substring(attr.indexOf("=") + 1).trim();
                final int endIndex = builder.length();
                if (TextUtils.isEmpty(singleStyle)) {
                    continue;
                }
                // When the start offset is past the end, it is clamped to 0 for this attribute
                // only; on an empty builder the attribute is skipped.
                int spanStart = startIndex;
                if (startIndex > endIndex) {
                    if (endIndex == 0) {
                        continue;
                    }
                    spanStart = 0;
                }
                String[] array = null;
                try {
                    array = singleStyle.split(";");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (array == null || array.length == 0) {
                    continue;
                }
                for (int i = 0, size = array.length; i < size; i++) {
                    final String style = array[i].trim();
                    final String[] styleAttributes = style.split(":");
                    if (styleAttributes == null || styleAttributes.length < 2) {
                        continue;
                    }
                    // A highlight is written as a "-evernote-highlight: true" declaration next to
                    // a background-color declaration. If the highlight comes first, it is skipped
                    // here, and background-color later finds it while scanning the array.
                    if ("-evernote-highlight".equals(styleAttributes[0].trim()) && "true".equals(styleAttributes[1].trim()) && i + 1 < size
                            && array[i + 1].trim().startsWith("background-color")) {
                        continue; // consumed by the highlight that follows
                    }
                    // builder.length() is passed as the end, so the size, font-family and
                    // alignment checks in createStyleSpan look only at this element's range.
                    final Object styleObject = createStyleSpan(styleAttributes[0].trim(), styleAttributes[1].trim(), array, i, spanStart, builder.length(),
                            inTableCell);
                    if (styleObject != null) {
                        if (styleObject instanceof EvernoteHighlightSpan) {
                            // The highlight consumes its "-evernote-highlight" partner when it
                            // directly follows background-color.
                            if (i + 1 < size && array[i + 1].trim().startsWith("-evernote-highlight")) {
                                i++; // skip the next declaration
                            }
                        }
                        builder.setSpan(styleObject, spanStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (attr.startsWith("align=")) {
                // Here startIndex itself is reassigned, so the clamp to 0 carries over to later
                // entries of this loop. An empty range sets nothing.
                String att = "align";
                final int endIndex = builder.length();
                if (startIndex > endIndex) {
                    startIndex = 0;
                }
                if (startIndex < endIndex) {
                    String singleStyle = attr.substring(attr.indexOf("=") + 1).trim();
                    // The align value goes through the same path as text-align, giving an
                    // EvernoteAlignmentSpan and an AlignmentSpan.Standard.
                    builder.setSpan(createStyleSpan(att, singleStyle, tagAttributes, 0, startIndex, endIndex, inTableCell), startIndex, endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private static int colorFromString(String parseString) {
        // Named colors are matched case-insensitively and made opaque: "red" returns
        // 0xffff0000, as "#ff0000" does from parseColor.
        final Integer initialColor = NAMED_COLORS.get(parseString.toLowerCase());
        if (initialColor != null) {
            return initialColor.intValue() | 0xff000000;
        }
        // Called with a non-null string, so the default of parseColor is not used. A
        // NumberFormatException returns -1, which is opaque white.
        try {
            return parseColor(parseString, -1);
        } catch (NumberFormatException ne) {
            return -1;
        }
    }

    /**
     * Matching is exact and case-sensitive: "center" gives ALIGN_CENTER, "right" gives
     * ALIGN_OPPOSITE, and anything else, including "left" or null, gives ALIGN_NORMAL.
     */
    public static Layout.Alignment parseAlignment(String string) {
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        if ("center".equals(string)) {
            align = Layout.Alignment.ALIGN_CENTER;
        } else if ("right".equals(string)) {
            align = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return align;
    }

    /**
     * Maps one CSS property and value to a span, which the caller then sets over the range. It
     * returns null when either part is empty or the color cannot be resolved. The size and
     * alignment branches also set companion Evernote spans directly on output. A declaration with
     * no visual mapping becomes an UnsupportedSpan holding its key and value.
     */
    private Object createStyleSpan(String property, String value, String[] array, int pos, int startIndex, int endIndex, boolean inTableCell) {
        if (TextUtils.isEmpty(property) || TextUtils.isEmpty(value)) {
            return null;
        }

        // Only the exact value "underline" is recognized. A combined value such as "underline
        // line-through" falls through to the final UnsupportedSpan.
        if ("text-decoration".equalsIgnoreCase(property) && "underline".equalsIgnoreCase(value)) { /* handle underline */
            return new UnderlineSpan();
        } else if (("fontWeight".equalsIgnoreCase(property) || "font-weight".equalsIgnoreCase(property)) && "bold".equalsIgnoreCase(value)) { /* handle bold */
            return new StyleSpan(android.graphics.Typeface.BOLD);
        } else if (("fontStyle".equalsIgnoreCase(property) || "font-style".equalsIgnoreCase(property)) && "italic".equalsIgnoreCase(value)) { /* handle italic */
            return new StyleSpan(android.graphics.Typeface.ITALIC);
        } else if ("text-decoration".equalsIgnoreCase(property) && "line-through".equalsIgnoreCase(value)) { /* handle strikethrough */
            return new StrikethroughSpan();
        } else if ("background-color".equals(property)) { /* handle background-color */
            try {
                final int size = array.length;
                for (int i = 0; i < size; i++) {
                    if (pos == i) {
                        continue;
                    }
                    final String[] styleAttrs = array[i].trim().split(":");
                    if (styleAttrs.length == 2) { /* "-evernote-highlight: true" turns the background into a highlight */
                        final String property2 = styleAttrs[0].trim();
                        final String value2 = styleAttrs[1].trim();
                        if ("-evernote-highlight".equals(property2) && "true".equals(value2)) {
                            final int color = parseColor(value, -1);
                            final int flags = SpanUtils.NO_FLAGS;
                            return new EvernoteHighlightSpan(color);
                        }
                    }
                }
                return new BackgroundColorSpan(parseColor(value, -1));
            } catch (Exception e) {
                LOG.error("getStyleObjectStart()", e);
                return null;
            }
        } else if ("color".equals(property)) { /* handle color */
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            // This uses the same system color resource lookup as the font color attribute,
            // returning null when the name is not found.
            if (value.startsWith("@")) {
                final Resources resources = Resources.getSystem();
                final int id = resources.getIdentifier(value.substring(1), "color", "android");
                if (id != 0) {
                    final ColorStateList colorStateList = resources.getColorStateList(id);
                    return new TextAppearanceSpan(null, 0, 0, colorStateList, null);
                }
                return null;
            } else {
                final int color = colorFromString(value);
                return new ForegroundColorSpan(color);
            }
        } else if ("face".equals(property)) { /* handle face */
            return new TypefaceSpan(value);
        } else if ("href".equals(property)) {
            return AppUtils.createUrlSpan(value);
        } else if (("font-size".equals(property))) {
            // Only px and pt values are rendered. For example, "12px" becomes AbsoluteSizeSpan(12,
            // true). Other units such as "1.2em" and keywords such as "small" are kept as an
            // UnsupportedSpan.
            final boolean pixels = value.endsWith("px");
            final boolean points = !pixels && value.endsWith("pt");
            if (!pixels && !points) { /* else do not handle */
                UnsupportedSpan unsupportedSpan = new UnsupportedSpan();
                unsupportedSpan.key = property;
                unsupportedSpan.value = value;
                unsupportedSpan.inTableCell = inTableCell;
                return unsupportedSpan;
            } else {
                // check if there is a relative size span
                final RelativeSizeSpan[] relSizeSpans = output.getSpans(startIndex, endIndex, RelativeSizeSpan.class);
                if (relSizeSpans != null && relSizeSpans.length > 0) {
                    UnsupportedSpan unsupportedSpan = new UnsupportedSpan();
                    unsupportedSpan.key = property;
                    unsupportedSpan.value = value;
                    unsupportedSpan.inTableCell = inTableCell;
                    return unsupportedSpan;
                }
                // check if there is a size span
                final AbsoluteSizeSpan[] sizeSpans = output.getSpans(startIndex, endIndex, AbsoluteSizeSpan.class);
                if (sizeSpans != null && sizeSpans.length > 0) {
                    UnsupportedSpan unsupportedSpan = new UnsupportedSpan();
                    unsupportedSpan.key = property;
                    unsupportedSpan.value = value;
                    unsupportedSpan.inTableCell = inTableCell;
                    return unsupportedSpan;
                }
                double fontSize = 0;
                // strip the two-letter unit
                final String size = value.substring(0, value.length() - 2);
                if (!TextUtils.isEmpty(size)) {
                    try {
                        fontSize = Double.parseDouble(size);
                    } catch (Exception e) {
                        LOG.error("", e);

                        UnsupportedSpan unsupportedSpan = new UnsupportedSpan();
                        unsupportedSpan.key = property;
                        unsupportedSpan.value = size;
                        unsupportedSpan.inTableCell = inTableCell;
                        return unsupportedSpan;
                    }
                } else {
                    UnsupportedSpan unsupportedSpan = new UnsupportedSpan();
                    unsupportedSpan.key = property;
                    unsupportedSpan.value = size;
                    unsupportedSpan.inTableCell = inTableCell;
                    return unsupportedSpan;
                }

                // The size is truncated toward zero, so "10.9pt" gives 10.
                final int servalConversion = (int) fontSize;
                // The original text, such as "12px", is kept on output in its own span beside the
                // visual AbsoluteSizeSpan that is returned.
                EvernoteAbsoluteSizeSpan absoluteSizeSpan = new EvernoteAbsoluteSizeSpan(value);
                output.setSpan(absoluteSizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (pixels) {
                    return new AbsoluteSizeSpan(servalConversion, true);
                } else { // points
                    return new AbsoluteSizeSpan(servalConversion, true);
                }
            }
        } else if (property.equals("font-family")) {
            // A TypefaceSpan already in the range, for example from an inner tt or font face,
            // wins, and this family is only kept as an UnsupportedSpan.
            final TypefaceSpan[] typefaceSpans = output.getSpans(startIndex, endIndex, TypefaceSpan.class);
            if (typefaceSpans != null && typefaceSpans.length > 0) {
                UnsupportedSpan unsupportedSpan = new UnsupportedSpan();
                unsupportedSpan.key = property;
                unsupportedSpan.value = value;
                unsupportedSpan.inTableCell = inTableCell;
                return unsupportedSpan;
            }
            return new TypefaceSpan(value);
        } else if (property.equals("text-align") || "align".equals(property)) {

            // Records the declaration as text, for example "text-align: center;", directly on
            // output. The returned AlignmentSpan.Standard is set by the caller.
            EvernoteAlignmentSpan alignmentSpan = new EvernoteAlignmentSpan(property + ": " + value + ";");
            output.setSpan(alignmentSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return new AlignmentSpan.Standard(parseAlignment(value));

        } else {
            // Unrecognized properties and unrecognized values of known properties both end here.
            UnsupportedSpan unsupportedSpan = new UnsupportedSpan();
            unsupportedSpan.key = property;
            unsupportedSpan.value = value;
            unsupportedSpan.inTableCell = inTableCell;
            return unsupportedSpan;
        }
    }

    /**
     * Created for each start tag pushed onto tagStack. It holds the output offset at the start
     * tag, the lowercased tag name and the attributes as "name=value" strings, or null when the
     * tag has none.
     */
    public static class StyleObject {
        int start;
        String tagName;
        String[] styleAttributes;
    }

    /**
     * Resets output and installs the handler, then processes tokens until the end of the document.
     * Because nextToken is used rather than next, entity references arrive as their own events.
     * The returned object is the builder itself, and exceptions from parsing or tag matching
     * propagate to the caller.
     */
    public Spanned convert(String source, TagHandler tagHandler) throws Exception {
        this.output = new SpannableStringBuilder();
        this.tagHandler = tagHandler;
        StyleObject styleObject = null;
        // getTextCharacters writes the start offset and length of the text into this array.
        int[] textHolder = new int[2];
        parser.setInput(new StringReader(source));
        // The nbsp entity is defined as a space, so &nbsp; reaches the ENTITY_REF case below as "
        // ".
        parser.defineEntityReplacementText("nbsp", " ");
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.nextToken()) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    // Tag names are lowercased here, so the case-insensitive comparisons below
                    // amount to exact ones.
                    String tag = this.parser.getName().toLowerCase();
                    // A table start tag is not pushed when tables are disallowed, and its end tag
                    // is not matched against the stack either.
                    if ("table".equalsIgnoreCase(tag) && !allowTables) {
                        // table tags are not tracked unless tables are allowed
                    } else {
                        // The start offset is recorded before any line break is appended below, so
                        // a p or div span also covers the break added at its start.
                        styleObject = new StyleObject();
                        styleObject.start = this.output.length();
                        styleObject.styleAttributes = getAttributeStrings(parser);
                        styleObject.tagName = tag;

                        this.tagStack.add(styleObject);
                    }
                    // p, div, blockquote and h1 to h6 start on a fresh line, and span adds
                    // nothing. en-crypt stores its attributes, and other tags go to the handler
                    // while the parser still sits on the start tag.
                    if (tag.equalsIgnoreCase("p")) {
                        appendBlockBreak(this.output);
                    } else if (tag.equalsIgnoreCase("div")) {
                        appendBlockBreak(this.output);

                    } else if (tag.equalsIgnoreCase("span")) {

                    } else if (tag.equalsIgnoreCase("blockquote")) {
                        appendBlockBreak(this.output);
                    } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                        appendBlockBreak(this.output);
                    } else if ("en-crypt".equalsIgnoreCase(tag)) {
                        // Once cipher is set, characters stores incoming text in the text field
                        // instead of appending it to output. If there is no cipher attribute, the
                        // text is appended as usual.
                        String headerValue = parser.getAttributeValue(null, "cipher");
                        if (headerValue != null) {
                            this.cipher = headerValue.trim();
                        }
                        headerValue = parser.getAttributeValue(null, "length");
                        if (headerValue != null) {
                            this.length = headerValue.trim();
                        }
                        headerValue = parser.getAttributeValue(null, "hint");
                        if (headerValue != null) {
                            this.hint = headerValue.trim();
                        }
                    } else if (this.tagHandler != null) {
                        this.tagHandler.handleTag(true, tag, parser, this.output, tagStack);
                    }
                    break;
                case XmlPullParser.TEXT:
                    // getTextCharacters returns the parser's buffer and fills textHolder with the
                    // start and length of the current text.
                    characters(this.parser.getTextCharacters(textHolder), textHolder[0], textHolder[1]);
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = this.parser.getName().toLowerCase();
                    // With tables disallowed, the table end tag skips the stack match and style
                    // handling, and only the handler is notified, with a null parser.
                    if ("table".equals(endTag) && !allowTables) {
                        if (this.tagHandler != null) {
                            this.tagHandler.handleTag(false, endTag, null, this.output, tagStack);
                        }
                        break;
                    }
                    styleObject = null;
                    try {
                        // The end tag must match the innermost open tag. A mismatch throws
                        // IllegalArgumentException, and an empty stack throws from peek. Either is
                        // logged in the catch below and rethrown, which aborts convert.
                        styleObject = (StyleObject) this.tagStack.peek();
                        // the end tag has to match the innermost open tag
                        if (endTag.equals(styleObject.tagName)) {
                            this.tagStack.pop();
                        } else {
                            throw new IllegalArgumentException();
                        }
                        // Style and align attributes are applied for every other tag before its
                        // tag-specific span. Blockquote attributes are kept by
                        // EvernoteBlockQuoteSpan instead, and td marks the result as inside a
                        // table cell.
                        if ("en-note".equals(styleObject.tagName)) {
                            // do nothing
                        } else if ("blockquote".equals(styleObject.tagName)) {
                            // do nothing
                        } else if ("en-media".equals(styleObject.tagName)) {
                            // do nothing
                        } else {
                            if (styleObject.styleAttributes != null) {
                                applyStyleAttributes(output, styleObject.start, styleObject.styleAttributes, "td".equals(styleObject.tagName));
                            }
                        }
                        // br is handled at its end tag; a self-closing <br/> reports both a start
                        // and an end event.
                        if (endTag.equalsIgnoreCase("br")) {
                            this.output.append("\n");
                        } else if (endTag.equalsIgnoreCase("p")) {
                            // Closing p or div appends a newline unless the output already ends
                            // with one or is empty.
                            appendParagraphBreak(this.output);
                        } else if (endTag.equalsIgnoreCase("div")) {
                            appendParagraphBreak(this.output);
                        } else if (endTag.equalsIgnoreCase("span")) {

                        } else if (endTag.equalsIgnoreCase("em")) {
                            // Inline tags set their span from the recorded start offset to the
                            // current end.
                            applySpan(this.output, styleObject.start, new StyleSpan(Typeface.ITALIC));
                        } else if (endTag.equalsIgnoreCase("b")) {
                            applySpan(this.output, styleObject.start, new StyleSpan(Typeface.BOLD));
                        } else if (endTag.equalsIgnoreCase("strong")) {
                            applySpan(this.output, styleObject.start, new StyleSpan(Typeface.BOLD));
                        } else if (endTag.equalsIgnoreCase("cite")) {
                            applySpan(this.output, styleObject.start, new StyleSpan(Typeface.ITALIC));
                        } else if (endTag.equalsIgnoreCase("dfn")) {
                            applySpan(this.output, styleObject.start, new StyleSpan(Typeface.ITALIC));
                        } else if (endTag.equalsIgnoreCase("i")) {
                            applySpan(this.output, styleObject.start, new StyleSpan(Typeface.ITALIC));
                        } else if (endTag.equalsIgnoreCase("big")) {
                            // The visual 1.25 scale is added only when no size span is already
                            // present in the range. For <big><small>x</small></big>, small closes
                            // first and adds 0.8, so big adds only its tracking span.
                            final AbsoluteSizeSpan[] sizeSpans = this.output.getSpans(styleObject.start, this.output.length(), AbsoluteSizeSpan.class);
                            if (sizeSpans == null || sizeSpans.length == 0) {
                                final RelativeSizeSpan[] relSizeSpans = this.output.getSpans(styleObject.start, this.output.length(), RelativeSizeSpan.class);
                                if (relSizeSpans == null || relSizeSpans.length == 0) { // only apply the span if we dont have any others in this range
                                    this.output.setSpan(new RelativeSizeSpan(1.25f), styleObject.start, this.output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            // add custom span for keeping track of how to generate xml
                            applySpan(this.output, styleObject.start, new EvernoteRelativeSizeSpan(1.25f, "big", null, null));
                        } else if (endTag.equalsIgnoreCase("small")) {
                            final AbsoluteSizeSpan[] sizeSpans = this.output.getSpans(styleObject.start, this.output.length(), AbsoluteSizeSpan.class);
                            if (sizeSpans == null || sizeSpans.length == 0) {
                                final RelativeSizeSpan[] relSizeSpans = this.output.getSpans(styleObject.start, this.output.length(), RelativeSizeSpan.class);
                                if (relSizeSpans == null || relSizeSpans.length == 0) {
                                    this.output.setSpan(new RelativeSizeSpan(0.8f), styleObject.start, this.output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            // add custom span for keeping track of how to generate xml
                            applySpan(this.output, styleObject.start, new EvernoteRelativeSizeSpan(0.8f, "small", null, null));
                        } else if (endTag.equalsIgnoreCase("font")) {
                            // Font attributes are applied here, after applyStyleAttributes has
                            // already handled any style or align on the same tag.
                            applyFontAttributes(this.output, styleObject.start, styleObject.styleAttributes);
                        } else if (endTag.equalsIgnoreCase("blockquote")) {
                            // The break is appended first, so the quote range includes the closing
                            // newline.
                            appendParagraphBreak(this.output);
                            applyBlockQuoteSpan(this.output, styleObject.start, styleObject.styleAttributes);
                        } else if (endTag.equalsIgnoreCase("tt")) {
                            applySpan(this.output, styleObject.start, new TypefaceSpan("monospace"));
                        } else if (endTag.equalsIgnoreCase("a")) {
                            // Only href attributes produce a URL span, built by AppUtils over the
                            // link text. Other attributes are ignored in this branch.
                            final int s =
                                    styleObject.start;
                            if (styleObject.styleAttributes != null) {
                                if (styleObject.styleAttributes.length == 0) {
                                    continue;
                                }

                                for (String att : styleObject.styleAttributes) {
                                    if (att == null) {
                                        break;
                                    }
                                    final String value = att.substring(att.indexOf("=") + 1).trim();
                                    if (TextUtils.isEmpty(value)) {
                                        continue;
                                    }
                                    if (att.startsWith("href=")) {
                                        this.output.setSpan(AppUtils.createUrlSpan(value), s, this.output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        } else if (endTag.equalsIgnoreCase("u")) {
                            applySpan(this.output, styleObject.start, new UnderlineSpan());
                        } else if (endTag.equalsIgnoreCase("sup")) {
                            applySpan(this.output, styleObject.start, new SuperscriptSpan());
                        } else if (endTag.equalsIgnoreCase("sub")) {
                            applySpan(this.output, styleObject.start, new SubscriptSpan());
                        } else if (endTag.equalsIgnoreCase("strike") || endTag.equalsIgnoreCase("s")) {
                            applySpan(this.output, styleObject.start, new StrikethroughSpan());
                        } else if (endTag.length() == 2 && Character.toLowerCase(endTag.charAt(0)) == 'h' && endTag.charAt(1) >= '1'
                                && endTag.charAt(1) <= '6') {
                            // Headings end on their own line, then get the size from HEADER_SCALES
                            // when no size span is present, a tracking span and bold. For example,
                            // h2 uses a scale of 1.4f.
                            appendParagraphBreak(this.output);
                            final AbsoluteSizeSpan[] sizeSpans = this.output.getSpans(styleObject.start, this.output.length(), AbsoluteSizeSpan.class);
                            if (sizeSpans == null || sizeSpans.length == 0) {
                                final RelativeSizeSpan[] relSizeSpans = this.output.getSpans(styleObject.start, this.output.length(), RelativeSizeSpan.class);
                                if (relSizeSpans == null || relSizeSpans.length == 0) {
                                    this.output.setSpan(new RelativeSizeSpan(HEADER_SCALES[endTag.charAt(1) - '1']), styleObject.start,
                                            this.output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            // add custom span for keeping track of how to generate xml
                            applySpan(this.output, styleObject.start,
                                    new EvernoteRelativeSizeSpan(HEADER_SCALES[endTag.charAt(1) - '1'], "h" + endTag.charAt(1), null, null));
                            applySpan(this.output, styleObject.start, new StyleSpan(Typeface.BOLD));
                        } else if ("en-crypt".equalsIgnoreCase(endTag)) {
                            // Turns the stored en-crypt attributes and text into a placeholder
                            // with spans, and clears them.
                            appendEncryptedText(this.output);
                        } else if (this.tagHandler != null) {
                            // End tags reach the handler with a null parser, so it cannot read
                            // attributes at this point.
                            this.tagHandler.handleTag(false, endTag, null, this.output, tagStack);
                        }
                    } catch (Exception e) {
                        LOG.error("tag=" + endTag, null);
                        if (styleObject != null) {
                            LOG.error("styleObject.styleAttributes=" + styleObject.styleAttributes + "\n", null);
                        }
                        LOG.error(e, null);
                        throw (e);
                    }
                    break;
                case XmlPullParser.ENTITY_REF:
                    this.output.append(this.parser.getText());
                    break;
            }
        }

        return this.output;
    }

    /**
     * Appends ". " as placeholder text. The encrypted span covers only the '.', and the read-only
     * span covers both characters. For example, starting at offset 10, the encrypted span is
     * [10,11) and the read-only span is [10,12). Clearing the fields afterwards makes characters
     * append to output again.
     */
    private void appendEncryptedText(final SpannableStringBuilder output) {
        final int start = output.length();

        // placeholder text that carries the encrypted and read-only spans
        output.append(". ");
        final int end = output.length();
        output.setSpan(new EvernoteEncryptedTextSpan(this.text, this.cipher, this.length, this.hint), start, end - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new EvernoteReadOnlySpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.text = null;
        this.cipher = null;
        this.length = null;
        this.hint = null;
    }

    /**
     * Adds at most one newline, and only when the builder is non-empty and does not already end
     * with '\n'. This avoids a leading blank line and a doubled break between adjacent blocks.
     */
    private void appendBlockBreak(SpannableStringBuilder builder) {
        int N = builder.length();
        if (N >= 1 && builder.charAt(N - 1) == '\n') {
            if (N >= 2 && builder.charAt(N - 2) == '\n') {
                return;
            }
            return;
        }
        if (N != 0) {
            builder.append("\n");
        }
    }

    /**
     * Applies the same rule as appendBlockBreak: a single newline is added only when the text is
     * non-empty and does not already end with one.
     */
    private void appendParagraphBreak(SpannableStringBuilder builder) {
        int N = builder.length();

        if (N >= 1 && builder.charAt(N - 1) == '\n') {
            if (N >= 2 && builder.charAt(N - 2) == '\n') {
                return;
            }
            return;
        }
        if (N != 0) {
            builder.append("\n");
        }
    }

    /**
     * State for the en-crypt element: cipher, length and hint are set by its start tag, text by
     * characters, and all four are read and cleared by appendEncryptedText.
     */
    private String text;
    private String cipher;
    private String length;
    private String hint;

    /*
     * Every time the XmlParser encounters characters, it calls here
     */
    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // Reads ch from start up to start + length. Newline, tab, backspace and carriage return
        // are dropped rather than turned into spaces, so "a\nb" becomes "ab".
        StringBuilder cleanedBuffer = new StringBuilder();
        // The loop bound is start + length in buffer terms.
        for (int i = start; i < start + length; i++) {
            switch (ch[i]) {
                case '\n':
                case '\t':
                case '\b':
                case '\r':
                    continue;
            }
            cleanedBuffer.append(ch[i]);
        }
        // While inside en-crypt, each TEXT event replaces the text field rather than appending to
        // it.
        if (this.cipher != null) {
            // inside en-crypt the text is kept for the encrypted span
            this.text = cleanedBuffer.toString();
        } else {
            this.output.append(cleanedBuffer);
        }
    }

    /**
     * A span with no visual effect that carries a CSS declaration this converter does not render,
     * together with its table cell flag, so that the declaration stays attached to the text. It
     * can be written to and restored from a Parcel.
     */
    public static class UnsupportedSpan extends CharacterStyle implements EvernoteCustomSpan {

        String key;
        String value;
        boolean inTableCell;

        public UnsupportedSpan() {
            super();
        }

        /**
         * The read order must mirror writeToParcel: a presence byte and an optional string for
         * key, the same for value, then one byte for inTableCell.
         */
        public UnsupportedSpan(Parcel in) {
            super();
            if (in.readByte() == 1) {
                this.key = in.readString();
            }
            if (in.readByte() == 1) {
                this.value = in.readString();
            }
            this.inTableCell = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null string is written as a single 0 byte; otherwise a 1 byte is followed by the
            // string, so null survives the round trip.
            if (this.key == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeString(this.key);
            }
            if (this.value == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeString(this.value);
            }
            dest.writeByte((byte) (inTableCell ? 1 : 0));
        }

        /**
         * Lets the platform rebuild UnsupportedSpan instances from a Parcel through the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<UnsupportedSpan> CREATOR = new Parcelable.Creator<UnsupportedSpan>() {
            @Override
            public UnsupportedSpan createFromParcel(Parcel in) {
                return new UnsupportedSpan(in);
            }

            @Override
            public UnsupportedSpan[] newArray(int size) {
                return new UnsupportedSpan[size];
            }
        };

        @Override
        public int getSpanType() {
            return 1005;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Leaves the paint unchanged, so the span does not alter how the text is drawn.
         */
        @Override
        public void updateDrawState(TextPaint tp) {
        }
    }

    /**
     * Read at each table start tag and end tag, so it affects every convert call made after it is
     * set.
     */
    public void setAllowTables(boolean allowTables) {
        this.allowTables = allowTables;
    }
}
