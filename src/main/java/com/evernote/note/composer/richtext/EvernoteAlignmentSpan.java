/*
 * Parcelable alignment span carrying an optional text value and an enabled flag, with the text
 * parcelled as a presence byte and then the string.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;

public class EvernoteAlignmentSpan implements EvernoteCustomSpan {

  /**
   * This flag is not written to the parcel, so a span recreated from one starts with enabled
   * false.
   */
  public boolean enabled;

  public String text;
  public EvernoteAlignmentSpan(String text){
    this.text = text;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    if(this.text == null){
      parcel.writeByte((byte)0);
    }else {
      parcel.writeByte((byte) 1);
      parcel.writeString(text);
    }
  }

  public EvernoteAlignmentSpan(Parcel in) {
    // Mirrors writeToParcel: byte 1 means a string follows, and byte 0 leaves text null.
    if(in.readByte() == 1){
      this.text =  in.readString();
    }
  }

  @Override
  public int getSpanType() {
    return 1008;
  }

  public static final Creator<EvernoteAlignmentSpan> CREATOR = new Creator() {
    public EvernoteAlignmentSpan createFromParcel(Parcel parcel) {
      return new EvernoteAlignmentSpan( parcel);
    }

    public EvernoteAlignmentSpan[] newArray(int size) {
      return new EvernoteAlignmentSpan[size];
    }
  };

}
