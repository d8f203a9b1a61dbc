/*
 * Stateless marker span: it changes nothing when drawn, writes nothing to a parcel, reads nothing
 * back, and has type code 1002.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteReadOnlySpan extends CharacterStyle implements EvernoteCustomSpan {
  public EvernoteReadOnlySpan() {
  }

  public void updateDrawState(TextPaint tp) {
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
  }

  /**
   * Reads nothing, matching writeToParcel, which writes nothing.
   */
  public EvernoteReadOnlySpan(Parcel in) {
  }

  @Override
  public int getSpanType() {
    return 1002;
  }


  public static final Creator<EvernoteReadOnlySpan> CREATOR = new Creator() {
    public EvernoteReadOnlySpan createFromParcel(Parcel parcel) {
      return new EvernoteReadOnlySpan(parcel);
    }

    public EvernoteReadOnlySpan[] newArray(int size) {
      return new EvernoteReadOnlySpan[size];
    }
  };
}
