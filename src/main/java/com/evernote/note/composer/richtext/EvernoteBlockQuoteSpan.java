/*
 * Parcelable block-quote span with one optional text value. writeToParcel and the Parcel
 * constructor share one format: a presence byte, then the string when it is non-null.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;

public class EvernoteBlockQuoteSpan implements EvernoteCustomSpan {
  public String text;

  public EvernoteBlockQuoteSpan(String text) {
    this.text = text;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    if (this.text == null) {
      parcel.writeByte((byte)0);
    } else {
      parcel.writeByte((byte)1);
      parcel.writeString(this.text);
    }
  }

  public EvernoteBlockQuoteSpan(Parcel in) {
    if (in.readByte() == 1) {
      this.text = in.readString();
    }
  }

  public int getSpanType() {
    // Type code 1006, distinct from the codes the other custom spans here return.
    return 1006;
  }

  public static final Creator<EvernoteBlockQuoteSpan> CREATOR = new Creator() {
    public EvernoteBlockQuoteSpan createFromParcel(Parcel parcel) {
      return new EvernoteBlockQuoteSpan( parcel);
    }

    public EvernoteBlockQuoteSpan[] newArray(int size) {
      return new EvernoteBlockQuoteSpan[size];
    }
  };
}
