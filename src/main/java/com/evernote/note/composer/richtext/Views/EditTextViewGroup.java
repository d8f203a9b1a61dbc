/*
 * Plain paragraph block of the composer, whose root view is the inflated edit text itself. It
 * serializes as the edit text's content, wrapped in a div element when asked, and returns null
 * both for a factory result and for a following block. Its saved instance parcels focus,
 * timestamp, cursor and text, then carries the custom spans separately from the platform's text
 * parceling. Each custom span is tagged with its type id and range, so the reading constructor can
 * rebuild the right class and reattach it. The bullet's saved state extends this format by
 * appending its own field after it.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.EvernoteAbsoluteSizeSpan;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteBlockQuoteSpan;
import com.evernote.note.composer.richtext.EvernoteCustomSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class EditTextViewGroup extends AbstractRichTextViewGroup {

    protected static final Logger2 _log = new Logger2(EditTextViewGroup.class.getSimpleName(), null);

    public EditTextViewGroup(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);

        editText = (EvernoteEditText) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.text_richtext_view, viewGroup, false);

        setupClipboard(false);
    }

    @Override
    public void appendXml(boolean wrapTag, StringBuilder builder) {
        // With wrapTag true, content x becomes <div>x</div>; with false it is written bare.
        if (wrapTag) {
            builder.append("<").append("div").append(">");
        }

        editText.copyContentTo(builder);

        if (wrapTag) {
            builder.append("</").append("div").append(">");
        }
    }

    @Override
    public View getRootView() {
        // The edit text is this block's whole view, so it is what the container holds.
        return editText;
    }

    @Override public RVGSavedInstance saveState() {
        Spannable text = editText.getText();
        // Focus here is the edit text's own; the cursor is stored as the selection end.
        return new EditTextRVGSavedInstance(timestamp, editText.hasFocus(), text.subSequence(0, text.length()), editText.getSelectionEnd());
    }

    @Override public ViewGroupResult getResultFor(ViewGroupFactory factory) {
        // Null means this type supplies no result and no next block, so callers must check for it.
        return null;
    }

    @Override public RichTextViewGroup createNextGroup(Context context, ViewGroup viewGroup) {
        return null;
    }

    @Override public String getTypeName() {
        return "EditTextViewGroup";
    }

    public static class EditTextRVGSavedInstance extends RVGSavedInstance {

        public int cursorPosition;
        public CharSequence text = null;

        public EditTextRVGSavedInstance(long timestamp, boolean hasFocus, CharSequence text, int cursorPosition) {
            super(timestamp, hasFocus);
            type = "EditTextViewGroup";
            this.text = text;
            this.cursorPosition = cursorPosition;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            // The parcel format is type, focus flag, timestamp, cursor, text flag, text, span
            // count, then for each span its type id, start, end and own data. The parcel
            // constructor reads back in exactly this order, with super(in) taking the first three
            // fields.
            dest.writeString(type);
            dest.writeInt(focused ? 1 : 0);
            dest.writeLong(timestamp);
            dest.writeInt(cursorPosition);
            if (null != text) {
                dest.writeInt(1);  // has text
                // Platform parceling carries the characters and ordinary spans; custom spans
                // follow so they can be rebuilt by type.
                TextUtils.writeToParcel(text, dest, flags);
                if (text instanceof Spanned) {
                    Spanned spanned = (Spanned) text;
                    EvernoteCustomSpan[] customSpans = spanned.getSpans(0, spanned.length(), EvernoteCustomSpan.class);
                    if (null == customSpans || customSpans.length == 0) {
                        // This is an indication for the "read" to jump out, since we have checked that "text" has content
                        dest.writeInt(0);
                    } else {
                        dest.writeInt(customSpans.length);
                        for (EvernoteCustomSpan customSpan : customSpans) {
                            // Each entry is the type id, the range, then the span's own fields,
                            // which its parcel constructor reads back.
                            dest.writeInt(customSpan.getSpanType());
                            int start = spanned.getSpanStart(customSpan);
                            int end = spanned.getSpanEnd(customSpan);
                            dest.writeInt(start);
                            dest.writeInt(end);
                            customSpan.writeToParcel(dest, flags);
                        }
                    }
                } else {
                    // Text that is not Spanned has no spans, so a zero count is written.
                    dest.writeInt(0);
                }
            } else {
                // Flag 0: there is no text and nothing more is written for this instance.
                dest.writeInt(0);
            }
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel in) {
                return new EditTextRVGSavedInstance(in);
            }

            @Override
            public Object[] newArray(int size) {
                return new EditTextRVGSavedInstance[size];
            }
        };

        protected EditTextRVGSavedInstance(Parcel in) {
            super(in);
            // Reads in writeToParcel's order, after super(in) has consumed the type, focus flag
            // and timestamp.
            cursorPosition = in.readInt();

            boolean hasText = 1 == in.readInt();
            if (hasText) {
                text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                int spanCount = in.readInt();
                // Spans are reattached only when the rebuilt text is Spannable; a zero count skips
                // the loop.
                if (0 != spanCount && text instanceof Spannable) {
                    Spannable spannable = (Spannable) text;
                    for (int i = 0; i < spanCount; i++) {
                        int spanType = in.readInt();
                        int start = in.readInt();
                        int end = in.readInt();
                        Object span = null;
                        // A span round-trips only if its getSpanType value has a case here; each
                        // case's constructor reads the span's own data from the parcel.
                        switch (spanType) {
                            case 1000:
                                span = new EvernoteEncryptedTextSpan(in);
                                break;
                            case 1001:
                                span = new EvernoteDecryptedTextSpan(in);
                                break;
                            case 1002:
                                span = new EvernoteReadOnlySpan(in);
                                break;
                            case 1003:
                                span = new EvernoteImageSpan(in);
                                break;
                            case 1004:
                                span = new EvernoteRelativeSizeSpan(in);
                                break;
                            case 1005:
                                span = new HtmlToSpannedConverter.UnsupportedSpan(in);
                                break;
                            case 1006:
                                span = new EvernoteBlockQuoteSpan(in);
                                break;
                            case 1007:
                                span = new EvernoteAbsoluteSizeSpan(in);
                                break;
                            case 1008:
                                span = new EvernoteAlignmentSpan(in);
                                break;
                        }

                        // An id with no case leaves span null, so it is logged and not attached.
                        if (null == span) {
                            _log.warn("invalid custom span id:" + spanType, null);
                        } else {
                            // For relative-size spans, a platform RelativeSizeSpan with the same
                            // scale is also attached unless the range already has a relative or
                            // absolute size span, so no second size span is stacked; the custom
                            // span is attached afterwards either way.
                            if (spanType == 1004) {
                                RelativeSizeSpan[] customSpans = spannable.getSpans(start, end, RelativeSizeSpan.class);
                                boolean foundExisting = false;
                                if (null != customSpans && customSpans.length != 0) {
                                    foundExisting = true;
                                }
                                if (!foundExisting) {
                                    AbsoluteSizeSpan[] customSpans1 = spannable.getSpans(start, end, AbsoluteSizeSpan.class);
                                    if (null != customSpans1 && customSpans1.length != 0) {
                                        foundExisting = true;
                                    }
                                }
                                if (!foundExisting) {
                                    EvernoteRelativeSizeSpan sizeSpan = (EvernoteRelativeSizeSpan) span;
                                    RelativeSizeSpan spanCopy = new RelativeSizeSpan(sizeSpan.scale);
                                    spannable.setSpan(spanCopy, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }
}
