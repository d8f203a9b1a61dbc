/*
 * Parcelable span holding one optional text value, written as a presence byte (0 or 1) followed by
 * the string only when it is present.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;

public class EvernoteAbsoluteSizeSpan implements EvernoteCustomSpan {
  public String text;

  public EvernoteAbsoluteSizeSpan(String text) {
    this.text = text;
  }

  public int describeContents() {
    return 0;
  }

  public int getSpanType() {
    // Each custom span in this package returns its own type code, and 1007 is this class's.
    return 1007;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    if (this.text == null) {
      parcel.writeByte((byte)0);
    } else {
      parcel.writeByte((byte)1);
      parcel.writeString(this.text);
    }
  }

  public static final Creator<EvernoteAbsoluteSizeSpan> CREATOR = new Creator() {
    public EvernoteAbsoluteSizeSpan createFromParcel(Parcel parcel) {
      return new EvernoteAbsoluteSizeSpan(parcel);
    }

    public EvernoteAbsoluteSizeSpan[] newArray(int size) {
      return new EvernoteAbsoluteSizeSpan[size];
    }
  };

  public EvernoteAbsoluteSizeSpan(Parcel in) {
    // Reads in the order writeToParcel wrote, and a 0 byte leaves text null.
    if (in.readByte() == 1) {
      this.text = in.readString();
    }
  }
}
