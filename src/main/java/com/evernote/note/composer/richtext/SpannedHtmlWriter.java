/*
 * Turns a Spanned text into an HTML string. toHtml hands the text to appendParagraphsHtml, which
 * cuts it at ParagraphStyle boundaries and wraps each piece in div or ul/li markup. It then calls
 * appendRunHtml, which cuts further at QuoteSpan boundaries, newlines and CharacterStyle
 * boundaries, and writes opening tags, escaped text and closing tags in reverse order. The
 * Evernote span objects carry flags (dirty, applied, enabled, visible) that the writer sets as it
 * emits their markup, so each such span is written once. Nothing in this class clears those flags,
 * so unless something else does, converting the same text again leaves that markup out.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.util.HashMap;

import logging.Logger2;

/**
 * Writes styled text out as note HTML.
 */
public class SpannedHtmlWriter {
    /**
     * Maps the five characters that are significant in HTML text and attributes to named entities.
     * Both escape and appendEscaped look characters up here, and a char absent from the map falls
     * through to their other rules. The map is public and mutable, so an entry added anywhere
     * changes the output of both.
     */
    public static final HashMap<Character, String> htmlEntities = new HashMap<>();

    static {
        htmlEntities.put('<', "&lt;");
        htmlEntities.put('>', "&gt;");
        htmlEntities.put('&', "&amp;");
        htmlEntities.put('"', "&quot;");
        htmlEntities.put('\'', "&apos;");
    }

    /**
     * Sends all size markup through one place. It writes EvernoteRelativeSizeSpan tags for spans
     * overlapping spanStart..spanEnd, and startTag chooses opening tags (true) or closing tags
     * (false).
     */
    private static void writeSpanTags(StringBuilder out, int spanStart, int spanEnd, Spanned text, boolean startTag) {
        writeRelativeSizeTags(out, spanStart, spanEnd, text, startTag);
    }

    /**
     * When opening, each non-bold EvernoteRelativeSizeSpan overlapping the range is written as
     * <unit key="value" ...> with each value escaped. Its dirty flag is then set so later runs
     * inside the same span do not open it again. Closing uses the separate applied flag in the
     * same way. keys and values are read as parallel arrays, so values needs at least keys.length
     * entries. Example: unit "span", keys {"style"} and values {"a<b"} give <span style="a&lt;b">.
     */
    private static void writeRelativeSizeTags(StringBuilder out, int spanStart, int spanEnd, Spanned text, boolean startTag) {
        if (startTag) {
            EvernoteRelativeSizeSpan[] relativeSizesTmp = text.getSpans(spanStart, spanEnd, EvernoteRelativeSizeSpan.class);
            if (relativeSizesTmp != null && relativeSizesTmp.length > 0) {
                for (EvernoteRelativeSizeSpan evernoteRelativeSizeSpanTmp : relativeSizesTmp) {
                    if (!evernoteRelativeSizeSpanTmp.bold && !evernoteRelativeSizeSpanTmp.dirty) {
                        out.append("<").append(evernoteRelativeSizeSpanTmp.unit);
                        if (evernoteRelativeSizeSpanTmp.keys != null) {
                            for (int i = 0, keysLength = evernoteRelativeSizeSpanTmp.keys.length; i < keysLength; i++) {
                                out.append(" ").append(evernoteRelativeSizeSpanTmp.keys[i]).append("=\"").append(escape(String.valueOf(evernoteRelativeSizeSpanTmp.values[i]))).append("\"");
                            }
                        }
                        out.append(">");
                        evernoteRelativeSizeSpanTmp.dirty = true;
                    }
                }
            }
        } else {
            EvernoteRelativeSizeSpan[] relativeSizesTmp = text.getSpans(spanStart, spanEnd, EvernoteRelativeSizeSpan.class);
            if (relativeSizesTmp != null && relativeSizesTmp.length > 0) {
                for (EvernoteRelativeSizeSpan evernoteRelativeSizeSpanTmp : relativeSizesTmp) {
                    if (!evernoteRelativeSizeSpanTmp.bold && !evernoteRelativeSizeSpanTmp.applied) {
                        out.append("</").append(evernoteRelativeSizeSpanTmp.unit).append(">");
                        evernoteRelativeSizeSpanTmp.applied = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the same builder it was given, with the HTML appended. Only Error is caught and
     * logged, and the markup written before the failure stays in out. Exceptions still reach the
     * caller.
     */
    public static StringBuilder toHtml(Spannable spannable, StringBuilder out) {
        try {
            SpannedHtmlWriter.appendParagraphsHtml(out, spannable);
        } catch (Error e) {
            Logger2.logError(e, "toHtml()::error=");
        }
        return out;
    }

    /**
     * verseOpen records that a <ul> has been written and not yet closed. newParagraph records that
     * the current piece has an AlignmentSpan and needs a div. emptyParagraph records that one bare
     * newline after a list item has already been dropped.
     */
    private static void appendParagraphsHtml(StringBuilder out, Spanned text) {
        int next;
        int len = text.length();
        boolean newParagraph = false;
        boolean emptyParagraph = false;
        boolean verseOpen = false;

        // Each step covers i..next, the stretch up to the next place where any ParagraphStyle
        // starts or ends, so every piece has one fixed set of paragraph styles.
        for (int i = 0; i < text.length(); i = next) {
            next = text.nextSpanTransition(i, len, ParagraphStyle.class);
            ParagraphStyle[] style = text.getSpans(i, next, ParagraphStyle.class);

            EvernoteEncryptedTextSpan[] eets = text.getSpans(i, next, EvernoteEncryptedTextSpan.class);
            EvernoteDecryptedTextSpan[] eepos = text.getSpans(i, next, EvernoteDecryptedTextSpan.class);

            // A piece touching an encrypted or decrypted span is written as plain runs with no div
            // or list wrapping. verseOpen, emptyParagraph and newParagraph are left as they were.
            if (eets != null && eets.length > 0 || eepos != null && eepos.length > 0) {
                appendRunHtml(out, text, i, next, false);
                continue;
            }

            boolean nowVerse = false;
            boolean isListItem = false;

            String text_align = "";

            // Only the first paragraph style in the array is tested for BulletSpan. A piece whose
            // bullet is not first is handled as an aligned or plain paragraph.
            if (style != null && style.length > 0 && style[0] instanceof BulletSpan) {
                isListItem = true;
                emptyParagraph = false;
            } else {
                // A piece that is exactly one '\n' (char 10), has no paragraph style and comes
                // while a list is open is dropped once. emptyParagraph then stays true until the
                // next list item, so a second such newline is not dropped and closes the list.
                // Example: for bullet "a", then "\n", then "\n", the first newline vanishes and
                // the second writes </ul> followed by its <br/>.
                if ((style == null || style.length == 0) && next == i + 1 && text.charAt(i) == 10 && verseOpen && !emptyParagraph) {
                    // this paragraph is empty- i.e. we've just hit enter
                    emptyParagraph = true;
                    continue;
                }
                if (style != null) {
                    for (ParagraphStyle p : style) {
                        if (p instanceof AlignmentSpan) {
                            nowVerse = true;

                            // An EvernoteAlignmentSpan lying over this AlignmentSpan's range
                            // supplies a ready-made style attribute. It is used only for the first
                            // piece that reaches it, because enabled is then set. Later pieces
                            // under the same span get an empty text_align and open a bare "<div
                            // >".
                            EvernoteAlignmentSpan[] eas = text.getSpans(text.getSpanStart(p), text.getSpanEnd(p), EvernoteAlignmentSpan.class);

                            if (eas != null && eas.length > 0) {
                                if (!eas[0].enabled) {
                                    text_align = "style=\"" + escape(String.valueOf(eas[0].text)) + "\"";
                                    eas[0].enabled = true;
                                }
                            } else {
                                // Without an EvernoteAlignmentSpan, the layout alignment is
                                // mapped: ALIGN_CENTER to center, ALIGN_OPPOSITE to right, and
                                // anything else to left.
                                final Layout.Alignment alignment = ((AlignmentSpan) p).getAlignment();
                                text_align = alignment == Layout.Alignment.ALIGN_CENTER ?
                                        "style=\"text-align:center;\"" :
                                        (alignment == Layout.Alignment.ALIGN_OPPOSITE ? "style=\"text-align:right;\"" : "style=\"text-align:left;\"");
                            }
                        }
                    }
                    // newParagraph becomes true only when an AlignmentSpan was found, so a piece
                    // with other paragraph styles gets no div.
                    newParagraph = nowVerse;
                }
            }

            // An aligned paragraph closes any open list before opening its div, so the two never
            // nest.
            if (newParagraph) {
                if (verseOpen) {
                    out.append("</ul>");
                    verseOpen = false;
                }
                out.append("<div ").append(text_align).append(">");
            } else if (isListItem) {
                if (!verseOpen) {
                    out.append("<ul>").append("<li>");
                } else {
                    out.append("<li>");
                }
            } else if (verseOpen) {
                out.append("</ul>");
                verseOpen = false;
            }
            appendRunHtml(out, text, i, next, newParagraph);

            if (isListItem) {
                out.append("</li>");
                verseOpen = true;
            }

            if (newParagraph) {
                out.append("</div>");
            }
            newParagraph = false;
        }

        // Closes a list that runs to the end of the text, so the ul tags stay balanced.
        if (verseOpen) {
            out.append("</ul>");
        }
    }

    /**
     * openedEnCrypt_2 is set when any encrypted or decrypted span overlaps start..end. In that
     * case no blockquote markup is written anywhere in the range.
     */
    private static void appendRunHtml(StringBuilder out, Spanned text, int start, int end, boolean inDivLikeStructure) {
        boolean openedEnCrypt_2 = false;

        EvernoteEncryptedTextSpan[] eetss = text.getSpans(start, end, EvernoteEncryptedTextSpan.class);

        EvernoteDecryptedTextSpan[] eepocoos = text.getSpans(start, end, EvernoteDecryptedTextSpan.class);

        if (eetss != null && eetss.length > 0 || eepocoos != null && eepocoos.length > 0) {
            openedEnCrypt_2 = true;
        }

        while (start < end) {
            // Cuts the range at QuoteSpan boundaries. Each QuoteSpan over the piece that has an
            // EvernoteBlockQuoteSpan on its range opens <blockquote> plus an inner <div>, with the
            // border span's text inserted as the attribute list. The matching close is written
            // after the piece's text.
            int next = text.nextSpanTransition(start, end, QuoteSpan.class);
            QuoteSpan[] quoteSpans = text.getSpans(start, next, QuoteSpan.class);
            if (!openedEnCrypt_2) {
                for (QuoteSpan quoteSpan : quoteSpans) {
                    EvernoteBlockQuoteSpan[] borderSpans = text.getSpans(text.getSpanStart(quoteSpan), text.getSpanEnd(quoteSpan), EvernoteBlockQuoteSpan.class);
                    if (borderSpans != null && borderSpans.length > 0) {
                        if (borderSpans[0].text != null) {
                            out.append("<blockquote ").append(borderSpans[0].text).append(">");
                        } else {
                            out.append("<blockquote>");
                        }
                        out.append("<div>");
                    }
                }
            }

            while (start < next) {
                // The text up to the next newline forms a line, and the newline run after it
                // becomes line-break markup instead of text. Example: "ab\n\n\ncd" from 0 to 7
                // gives nl 2, nlAfter 3, firstNl 5 and end2 2. So "ab" is written, then two empty
                // divs, and the next pass starts at 5 with "cd".
                int nl = TextUtils.indexOf(text, '\n', start, next);
                int end2 = nl < 0 ? next : nl;
                int firstNl;
                int nlAfter = 0;
                while (end2 < next && text.charAt(end2) == 10) {
                    ++nlAfter;
                    ++end2;
                }
                firstNl = end2;
                end2 = end2 - nlAfter;
                int runStart = start;

                while (runStart < end2) {
                    // Within the line, each run runStart..runEnd has one fixed set of
                    // CharacterStyle spans. Tags are opened in array order before the run's text
                    // and closed in reverse order after it, so they nest.
                    int runEnd = text.nextSpanTransition(runStart, end2, CharacterStyle.class);
                    CharacterStyle[] style = text.getSpans(runStart, runEnd, CharacterStyle.class);
                    boolean skipStyles = false;

                    for (int i = 0; i < style.length; i++) {
                        CharacterStyle cs = style[i];
                        // This check sits inside the style loop, so it only happens when the run
                        // has at least one CharacterStyle. An encrypted span is written once as
                        // <en-crypt cipher=... length=... hint=...> with its firstPart as content,
                        // wrapped in relative-size tags for the span's own range. visible then
                        // blocks repeats, and skipStyles drops the run's text and all its other
                        // tags.
                        EvernoteEncryptedTextSpan[] eets = text.getSpans(runStart, runEnd, EvernoteEncryptedTextSpan.class);
                        if (eets != null && eets.length > 0) {
                            if (!eets[0].visible) {
                                int spanStart = text.getSpanStart(eets[0]);
                                int spanEnd = text.getSpanEnd(eets[0]);
                                writeSpanTags(out, spanStart, spanEnd, text, true);
                                out.append("<en-crypt cipher=\"").append(escape(String.valueOf(eets[0].secondPart))).append("\" length=\"").append(eets[0].thirdPart).append("\"");
                                if (eets[0].fourthPart != null) {
                                    out.append(" hint=\"").append(escape(String.valueOf(eets[0].fourthPart))).append("\"");
                                }
                                out.append(">").append(eets[0].firstPart).append("</en-crypt>");
                                eets[0].visible = true;
                                writeSpanTags(out, spanStart, spanEnd, text, false);
                            }
                            skipStyles = true;
                            break;
                        }
                        // Decrypted spans are written out in the same en-crypt form, built from
                        // their stored parts rather than from the run text, which is then
                        // suppressed.
                        EvernoteDecryptedTextSpan[] eetsas = text.getSpans(runStart, runEnd, EvernoteDecryptedTextSpan.class);
                        if (eetsas != null && eetsas.length > 0) {
                            if (!eetsas[0].visible) {
                                int spanStart = text.getSpanStart(eetsas[0]);
                                int spanEnd = text.getSpanEnd(eetsas[0]);
                                writeSpanTags(out, spanStart, spanEnd, text, true);
                                out.append("<en-crypt cipher=\"").append(escape(String.valueOf(eetsas[0].secondPart))).append("\" length=\"").append(eetsas[0].thirdPart).append("\"");
                                if (eetsas[0].fourthPart != null) {
                                    out.append(" hint=\"").append(escape(String.valueOf(eetsas[0].fourthPart))).append("\"");
                                }
                                out.append(">").append(eetsas[0].firstPart).append("</en-crypt>");
                                eetsas[0].visible = true;
                                writeSpanTags(out, spanStart, spanEnd, text, false);
                            }
                            skipStyles = true;
                            break;
                        }
                        // A read-only span suppresses the run's text and, through skipStyles, the
                        // closing loop.
                        if (cs instanceof EvernoteReadOnlySpan) {
                            skipStyles = true;
                            break;
                        }
                        // Style bit 1 opens <b> and bit 2 opens <i>, so BOLD_ITALIC (3) opens
                        // both; the closing loop writes </i> before </b> to keep them nested. Both
                        // tags are left out when an EvernoteRelativeSizeSpan overlaps the
                        // StyleSpan's range, and the closing side tests the same condition.
                        if (cs instanceof StyleSpan) {
                            int s = ((StyleSpan) cs).getStyle();
                            if (!hasRelativeSizeSpan(cs, text)) {
                                if ((s & 1) != 0) {
                                    out.append("<b>");
                                }
                                if ((s & 2) != 0) {
                                    out.append("<i>");
                                }
                            }
                        } else if (cs instanceof HtmlToSpannedConverter.UnsupportedSpan && !((HtmlToSpannedConverter.UnsupportedSpan) cs).inTableCell) {
                            out.append("<span style=\"");
                            out.append(((HtmlToSpannedConverter.UnsupportedSpan) cs).key);
                            out.append(":");
                            appendEscaped(out, new SpannableString(((HtmlToSpannedConverter.UnsupportedSpan) cs).value), 0, ((HtmlToSpannedConverter.UnsupportedSpan) cs).value.length(), null);
                            out.append(";\">");
                        } else if (cs instanceof RelativeSizeSpan) {
                            writeSpanTags(out, text.getSpanStart(cs), text.getSpanEnd(cs), text, true);
                        } else if (cs instanceof AbsoluteSizeSpan) {
                            // Example: an AbsoluteSizeSpan of size 14 with no
                            // EvernoteAbsoluteSizeSpan on its range gives <span
                            // style="font-size:14pt;">. When one is present, that span's escaped
                            // text replaces "14pt".
                            int spanStart = text.getSpanStart(cs);
                            int spanEnd = text.getSpanEnd(cs);
                            writeSpanTags(out, spanStart, spanEnd, text, true);
                            EvernoteAbsoluteSizeSpan[] absoluteSizes = text.getSpans(spanStart, spanEnd, EvernoteAbsoluteSizeSpan.class);
                            out.append("<span style=\"font-size:");
                            if (absoluteSizes != null && absoluteSizes.length > 0) {
                                out.append(escape(String.valueOf(absoluteSizes[0].text))).append(";\">");
                            } else {
                                out.append(((AbsoluteSizeSpan) cs).getSize()).append("pt;\">");
                            }
                        } else if (cs instanceof TypefaceSpan) {
                            // The family "monospace" maps to <tt>, and any other family becomes
                            // <font face="..."> with the name escaped. The closing loop makes the
                            // same choice.
                            String face = ((TypefaceSpan) cs).getFamily();

                            if (face.equals("monospace")) {
                                out.append("<tt>");
                            } else {
                                out.append("<font face=\"").append(escape(face)).append("\">");
                            }
                        } else if (cs instanceof SuperscriptSpan) {
                            out.append("<sup>");
                        } else if (cs instanceof SubscriptSpan) {
                            out.append("<sub>");
                        } else if (cs instanceof UnderlineSpan) {
                            out.append("<u>");
                        } else if (cs instanceof StrikethroughSpan) {
                            out.append("<strike>");
                        } else if (cs instanceof URLSpan) {
                            // The href goes through appendEscaped, so runs of spaces and non-ASCII
                            // characters in the URL get the same numeric references as body text.
                            out.append("<a href=\"");
                            String url = ((URLSpan) cs).getURL();
                            appendEscaped(out, new SpannableString(url), 0, url.length(), null);
                            out.append("\"");

                            // When the style right after the link is a ForegroundColorSpan, its
                            // colour is put on the link and i moves past it. The closing loop then
                            // skips </font> for a colour span directly after a URLSpan, which
                            // keeps the tags balanced.
                            if (i + 1 < style.length && style[i + 1] instanceof ForegroundColorSpan) {
                                // Adding 0x1000000 to the ARGB int pushes the alpha bits out for
                                // opaque colours. For example, opaque blue 0xFF0000FF is
                                // -16776961; adding 16777216 gives 255, hex "ff", which is padded
                                // to "0000ff".
                                String color = Integer.toHexString(0x1000000 + ((ForegroundColorSpan) style[i + 1]).getForegroundColor());
                                while (color.length() < 6) {
                                    color = "0" + color;
                                }
                                out.append(" style=\"color:#").append(color).append("\"").append(">");
                                // the link carries the colour, so the colour span is not opened separately
                                i++;
                            } else {
                                out.append(">");
                            }
                        } else if (cs instanceof ImageSpan) {
                            // The image source goes into src escaped, and String.valueOf turns a
                            // null source into "null". Setting runStart to runEnd makes the text
                            // write below cover an empty range.
                            out.append("<img src=\"");
                            out.append(escape(String.valueOf(((ImageSpan) cs).getSource())));
                            out.append("\">");

                            // Don't output the dup text for the image
                            runStart = runEnd;
                        } else if (cs instanceof ForegroundColorSpan) {
                            // Uses the same colour-to-hex conversion as links, and the result goes
                            // into a font color attribute that </font> closes.
                            String color = Integer.toHexString(0x1000000 + ((ForegroundColorSpan) cs).getForegroundColor());
                            while (color.length() < 6) {
                                color = "0" + color;
                            }
                            out.append("<font color =\"#").append(color).append("\">");
                        } else if (cs instanceof BackgroundColorSpan) {
                            // Background colours become a background-color style. The extra
                            // -evernote-highlight:true marker is added when the span is an
                            // EvernoteHighlightSpan or its colour equals
                            // HighlightSpanHandler.highlightColor.
                            out.append("<span style=\"background-color:#");
                            int color = ((BackgroundColorSpan) cs).getBackgroundColor();
                            String color_str = Integer.toHexString(0x1000000 + color);
                            while (color_str.length() < 6) {
                                color_str = "0" + color_str;
                            }
                            out.append(color_str).append(";");
                            if (cs instanceof EvernoteHighlightSpan || color == HighlightSpanHandler.highlightColor) {
                                out.append("-evernote-highlight:true;");
                            }
                            out.append("\">");
                        }
                    }
                    // Writes the run's own characters, escaped. This is skipped for encrypted,
                    // decrypted and read-only runs.
                    if (!skipStyles)
                        appendEscaped(out, text, runStart, runEnd, null);

                    // Closes tags in reverse of the opening order, so each tag nests inside the
                    // one opened before it.
                    for (int i = style.length - 1; i >= 0; i--) {
                        if (skipStyles)
                            break;

                        // Checked apart from the chain below, and mirrors the opening condition
                        // for unsupported spans.
                        if (style[i] instanceof HtmlToSpannedConverter.UnsupportedSpan && !((HtmlToSpannedConverter.UnsupportedSpan) style[i]).inTableCell) {
                            out.append("</span>");
                        }

                        // The applied flag limits closing to one per EvernoteRelativeSizeSpan,
                        // just as dirty limits opening.
                        if (style[i] instanceof RelativeSizeSpan) {
                            writeSpanTags(out, text.getSpanStart(style[i]), text.getSpanEnd(style[i]), text, false);
                        } else if (style[i] instanceof AbsoluteSizeSpan) {
                            // Closes the font-size span first, then the relative-size markup that
                            // was opened before it, reversing the opening order.
                            out.append("</span>");
                            writeSpanTags(out, text.getSpanStart(style[i]), text.getSpanEnd(style[i]), text, false);
                        } else if (style[i] instanceof ForegroundColorSpan) {
                            if (i - 1 < 0 || !(style[i - 1] instanceof URLSpan)) {
                                out.append("</font>");
                            }
                        } else if (style[i] instanceof BackgroundColorSpan) {
                            out.append("</span>");
                        } else if (style[i] instanceof URLSpan) {
                            out.append("</a>");
                        } else if (style[i] instanceof StrikethroughSpan) {
                            out.append("</strike>");
                        } else if (style[i] instanceof UnderlineSpan) {
                            out.append("</u>");
                        } else if (style[i] instanceof SubscriptSpan) {
                            out.append("</sub>");
                        } else if (style[i] instanceof SuperscriptSpan) {
                            out.append("</sup>");
                        } else if (style[i] instanceof TypefaceSpan) {
                            String face = ((TypefaceSpan) style[i]).getFamily();

                            if (face.equals("monospace")) {
                                out.append("</tt>");
                            } else {
                                out.append("</font>");
                            }
                        } else if (style[i] instanceof StyleSpan) {
                            if (!hasRelativeSizeSpan(style[i], text)) {
                                int s = ((StyleSpan) style[i]).getStyle();

                                if ((s & Typeface.ITALIC) != 0) {
                                    out.append("</i>");
                                }
                                if ((s & Typeface.BOLD) != 0) {
                                    out.append("</b>");
                                }
                            }
                        }
                    }

                    runStart = runEnd;
                }

                // One newline becomes <br/>. A run of n newlines becomes n-1 "<div><br/></div>"
                // elements and no <br/>, so two newlines give one empty div.
                if (nlAfter == 1) {
                    out.append("<br/>");
                } else {
                    // replace multiple new lines with empty divs
                    for (int _i = 1; _i < nlAfter; _i++) {
                        out.append("<div><br/></div>");
                    }
                }

                // Moves past the newline run, so the next line starts at the first character after
                // it.
                start = firstNl;
            }

            // Closes the blockquote and div opened for each qualifying QuoteSpan of this piece,
            // under the same conditions as the opening loop.
            if (!openedEnCrypt_2) {
                for (QuoteSpan quoteSpan : quoteSpans) {
                    EvernoteBlockQuoteSpan[] borderSpans = text.getSpans(text.getSpanStart(quoteSpan), text.getSpanEnd(quoteSpan), EvernoteBlockQuoteSpan.class);
                    if (borderSpans != null && borderSpans.length > 0) {
                        out.append("</div>\n");
                        out.append("</blockquote>\n");
                    }
                }
            }
            start = next;
        }
    }

    /**
     * True when any EvernoteRelativeSizeSpan overlaps the given span's full range, not just the
     * current run.
     */
    private static boolean hasRelativeSizeSpan(Object o, Spanned text) {
        EvernoteRelativeSizeSpan[] evernoteRelativeSizeSpans = text.getSpans(text.getSpanStart(o), text.getSpanEnd(o), EvernoteRelativeSizeSpan.class);
        return evernoteRelativeSizeSpans != null && evernoteRelativeSizeSpans.length > 0;
    }

    /**
     * Escapes start..end, reading from text when it is non-null and from originalChars otherwise,
     * and appends the result to out. ASCII ' ' to '~' passes through except the five entity
     * characters. Other chars become decimal references, e.g. 'é' gives "&#233;".
     */
    public static void appendEscaped(StringBuilder out, Spanned text, int start, int end, char[] originalChars) {
        StringBuffer sb = new StringBuffer();

        for (int i = start; i < end; i++) {
            char c;
            if (text != null) {
                c = text.charAt(i);
            } else {
                c = originalChars[i];
            }
            String toAppend = htmlEntities.get(c);
            if (toAppend != null) {
                sb.append(toAppend);
            } else if (c > '~' || c < ' ') {
                // A high surrogate followed by a low surrogate becomes one reference for the code
                // point and consumes both chars, e.g. U+1F600 gives "&#128512;". A high surrogate
                // at the end of the range, or before a char that is not a low surrogate, is
                // dropped.
                if (Character.isHighSurrogate(c)) {
                    int next = i + 1;
                    if (next < end) {
                        char next_char;
                        if (text != null) {
                            next_char = text.charAt(next);
                        } else {
                            next_char = originalChars[next];
                        }
                        if (Character.isLowSurrogate(next_char)) {
                            // Combine surrogate pair into code point.
                            sb.append("&#").append(Character.toCodePoint(c, next_char)).append(";");
                            i = next;
                        }
                    }
                } else if (!Character.isLowSurrogate(c) && c != 65535 && c != 65534) {
                    if (c != '\t' && c != '\n' && c != '\r') {
                        sb.append("&#").append((int) c).append(";");
                    }
                }
            } else if (c == ' ') {
                // A run of n spaces becomes n-1 "&#160;" followed by one ordinary space. So "a
                // b" is written as "a&#160;&#160; b", and the spacing survives HTML whitespace
                // collapsing.
                if (text != null) {
                    while (i + 1 < end && text.charAt(i + 1) == ' ') {
                        sb.append("&#160;");
                        i++;
                    }
                } else {
                    while (i + 1 < end && originalChars[i + 1] == ' ') {
                        sb.append("&#160;");
                        i++;
                    }
                }
                sb.append(' ');
            } else {
                sb.append(c);
            }
        }

        out.append(sb);
    }

    /**
     * Replaces only the five characters in htmlEntities and copies every other char unchanged,
     * including newlines and non-ASCII. Callers in this class use it for attribute values and pass
     * String.valueOf(...), so a null field comes out as "null".
     */
    public static String escape(CharSequence text) {
        StringBuilder out = new StringBuilder();
        int len = text.length();

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);

            String toAppend = htmlEntities.get(c);
            if (toAppend != null) {
                out.append(toAppend);
            } else {
                out.append(c);
            }
        }

        return out.toString();
    }
}
