/*
 * Size span with a scale, a bold flag, and an optional unit with parallel key and value arrays.
 * These are parcelled in a fixed order that the Parcel constructor reads back.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;

public class EvernoteRelativeSizeSpan implements EvernoteCustomSpan {
  public float scale;
  public String unit;
  public String[] keys;
  public String[] values;
  public boolean bold;
  /**
   * dirty and applied are not parcelled, so recreated spans start with both false.
   */
  public boolean dirty;
  public boolean applied;

  public EvernoteRelativeSizeSpan(float scale, String unit, String[] keys, String[] values) {
    this.scale = scale;
    this.unit = unit;
    this.keys = keys;
    this.values = values;
    // The arrays are parallel, and their lengths are checked only when both are non-null.
    if (keys != null && values != null && keys.length != values.length) {
      throw new IllegalArgumentException("invalid param");
    }
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeFloat(scale);
    parcel.writeInt(this.bold ? 1 : 0);
    // Keys and values are written only with a unit. For example, scale 1.5, bold, unit "em", keys
    // {"a"} and values {"b"} give 1.5f, 1, byte 1, "em", 1, "a", "b". A null array writes count 0.
    if (unit != null) {
      parcel.writeByte((byte) 1);
      parcel.writeString(unit);
      if (keys != null && values != null) {
        parcel.writeInt(keys.length);
        for (int i = 0; i < keys.length; i++) {
          parcel.writeString(keys[i]);
          parcel.writeString(values[i]);
        }
      } else {
        parcel.writeInt(0);
      }
    } else {
      parcel.writeByte((byte) 0);
    }
  }

  public EvernoteRelativeSizeSpan(Parcel in) {
    scale = in.readFloat();
    bold = in.readInt() == 1;
    if (in.readByte() == 1) {
      unit = in.readString();
      int length = in.readInt();
      // A count of 0 leaves keys and values null, so empty arrays come back as null.
      if (length > 0) {
        keys = new String[length];
        values = new String[length];
        for (int i = 0; i < length; i++) {
          keys[i] = in.readString();
          values[i] = in.readString();
        }
      }
    }
  }

  @Override
  public int getSpanType() {
    return 1004;
  }


  public static final Creator<EvernoteRelativeSizeSpan> CREATOR = new Creator() {
    public EvernoteRelativeSizeSpan createFromParcel(Parcel parcel) {
      return new EvernoteRelativeSizeSpan(parcel);
    }

    public EvernoteRelativeSizeSpan[] newArray(int size) {
      return new EvernoteRelativeSizeSpan[size];
    }
  };
}
