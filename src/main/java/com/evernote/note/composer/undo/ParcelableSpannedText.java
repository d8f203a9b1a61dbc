/*
 * Carries a CharSequence through a Parcel, keeping the app's custom spans alongside the spans the
 * platform text writer keeps. The writer emits a presence flag, the text, a count of custom spans
 * and then, for each span, its type id, start, end and the span's own fields. The Parcel
 * constructor reads the same sequence in the same order. Each span's Parcel constructor must read
 * back exactly what that span's writeToParcel wrote, or every later value is read from the wrong
 * position.
 */
package com.evernote.note.composer.undo;

import logging.Logger2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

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

/**
 * A Parcelable -- only works for Evernote spans.
 */
public class ParcelableSpannedText implements Parcelable {

    /**
     * Null is allowed and is written as a single 0 flag.
     */
    public CharSequence text = null;

    public ParcelableSpannedText(CharSequence text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (text != null) {
            // Flag 1 tells the reader that a text and a span count follow.
            dest.writeInt(1);
            // The platform writer keeps only spans it knows how to parcel, which is why the custom
            // spans are written separately below.
            TextUtils.writeToParcel(text, dest, flags);
            if (!(text instanceof Spanned)) {
                // A plain CharSequence still gets a zero count, so the reader sees the same
                // layout.
                dest.writeInt(0);
            } else {
                Spanned st = (Spanned) text;
                EvernoteCustomSpan[] evSpans =
                        st.getSpans(0, st.length(), EvernoteCustomSpan.class);
                if (evSpans == null || evSpans.length == 0) {
                    dest.writeInt(0);
                } else {
                    // Example: two custom spans write 2, then the first span's type, start, end
                    // and own data, then the same for the second.
                    dest.writeInt(evSpans.length);
                    for (EvernoteCustomSpan evSpan : evSpans) {
                        dest.writeInt(evSpan.getSpanType());
                        final int spanStart = st.getSpanStart(evSpan);
                        final int spanEnd = st.getSpanEnd(evSpan);
                        dest.writeInt(spanStart);
                        dest.writeInt(spanEnd);
                        evSpan.writeToParcel(dest, flags);
                    }
                }
            }
        } else {
            dest.writeInt(0);
        }
    }

    protected ParcelableSpannedText(Parcel in) {
        // Any value other than 1 leaves text null and reads nothing further.
        int haveText = in.readInt();
        if (haveText == 1) {
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            final int customSpans = in.readInt();
            // Span records are applied only when the count is nonzero and the restored text is
            // Spannable.
            if (customSpans != 0 && text instanceof Spannable) {
                Spannable stext = (Spannable) text;
                for (int i = 0; i < customSpans; ++i) {
                    final int spanType = in.readInt();
                    final int spanStart = in.readInt();
                    final int spanEnd = in.readInt();
                    EvernoteCustomSpan ecs = null;
                    // Each type id selects the span class whose Parcel constructor reads the rest
                    // of that record, matching the getSpanType value written for it.
                    switch (spanType) {
                        case 1003:
                            ecs = new EvernoteImageSpan(in);
                            break;
                        case 1001:
                            ecs = new EvernoteDecryptedTextSpan(in);
                            break;
                        case 1000:
                            ecs = new EvernoteEncryptedTextSpan(in);
                            break;
                        case 1002:
                            ecs = new EvernoteReadOnlySpan(in);
                            break;
                        case 1004:
                            ecs = new EvernoteRelativeSizeSpan(in);
                            break;
                        case 1007:
                            ecs = new EvernoteAbsoluteSizeSpan(in);
                            break;
                        case 1005:
                            ecs = new HtmlToSpannedConverter.UnsupportedSpan(in);
                            break;
                        case 1006:
                            ecs = new EvernoteBlockQuoteSpan(in);
                            break;
                        case 1008:
                            ecs = new EvernoteAlignmentSpan(in);
                            break;
                        default:
                            // An unknown id is logged, and no span is attached.
                            Logger2.logError("invalid custom span id:" + spanType);
                            ecs = null;
                            break;
                    }
                    if (ecs != null) {
                        // A platform RelativeSizeSpan with the same scale is added next to the
                        // custom span only when the range already has neither a relative nor an
                        // absolute platform size span, since the platform writer may have restored
                        // one. Example: scale 1.5 over 4..9 with no size span there gives
                        // RelativeSizeSpan(1.5) on 4..9 plus the custom span.
                        if (spanType == 1004) {
                            RelativeSizeSpan[] old = stext.getSpans(spanStart, spanEnd,
                                    RelativeSizeSpan.class);
                            // only add a platform size span when none is already there
                            if (old == null || old.length == 0) {
                                AbsoluteSizeSpan[] oldAbsolute = stext.getSpans(spanStart, spanEnd,
                                        AbsoluteSizeSpan.class);
                                if (oldAbsolute == null || oldAbsolute.length == 0) {
                                    float s = ((EvernoteRelativeSizeSpan) ecs).scale;
                                    stext.setSpan(new RelativeSizeSpan(s), spanStart, spanEnd,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                        // Exclusive-exclusive, so text typed at either edge does not join the
                        // span.
                        stext.setSpan(ecs, spanStart, spanEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new ParcelableSpannedText(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new ParcelableSpannedText[size];
        }
    };
}
