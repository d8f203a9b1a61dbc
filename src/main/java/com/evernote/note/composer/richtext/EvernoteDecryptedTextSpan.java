/*
 * Character span holding four optional string parts and a visible flag, and it adds no visual
 * change of its own. The four parts cross a parcel as four pairs of a presence byte and an
 * optional string, in field order. The Parcel constructor reads them back in that same order.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteDecryptedTextSpan extends CharacterStyle implements EvernoteCustomSpan {
    /**
     * Parsed once when the class loads, and EvernoteImageSpan also paints its background with this
     * colour.
     */
    public static final int backgroundColor;
    static {
         backgroundColor = Color.parseColor("#dfdfdf");
    }


    public String firstPart;
    public String secondPart;
    public String thirdPart;
    public String fourthPart;


    /**
     * Not parcelled, so a recreated span starts with visible false.
     */
    public boolean visible = false;


    public EvernoteDecryptedTextSpan(String first, String second, String third, String fourth) {
        firstPart = first;
        secondPart = second;
        thirdPart = third;
        fourthPart = fourth;
    }



    @Override
    public void updateDrawState(TextPaint tp) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // For example, parts ("a", null, "c", null) write 1, "a", 0, 1, "c", 0.
        if(firstPart != null){
            parcel.writeByte((byte) 1);
            parcel.writeString(firstPart);
        }else{
            parcel.writeByte((byte) 0);
        }
        if(secondPart != null){
            parcel.writeByte((byte) 1);
            parcel.writeString(secondPart);
        }else{
            parcel.writeByte((byte) 0);
        }
        if(thirdPart != null){
            parcel.writeByte((byte) 1);
            parcel.writeString(thirdPart);
        }else{
            parcel.writeByte((byte) 0);
        }
        if(fourthPart != null){
            parcel.writeByte((byte) 1);
            parcel.writeString(fourthPart);
        }else{
            parcel.writeByte((byte) 0);
        }
    }

    public EvernoteDecryptedTextSpan(Parcel in) {
        // Each byte decides whether a string follows, so the read order must match writeToParcel
        // exactly or later parts are read wrongly.
        if(in.readByte() == 1){
            firstPart = in.readString();
        }
        if(in.readByte() == 1){
            secondPart = in.readString();
        }
        if(in.readByte() == 1){
            thirdPart = in.readString();
        }
        if(in.readByte() == 1){
            fourthPart = in.readString();
        }
    }



    @Override
    public int getSpanType() {
        return 1001;
    }


    public static final Creator<EvernoteDecryptedTextSpan> CREATOR = new Creator() {
        public EvernoteDecryptedTextSpan createFromParcel(Parcel parcel) {
            return new EvernoteDecryptedTextSpan( parcel);
        }

        public EvernoteDecryptedTextSpan[] newArray(int size) {
            return new EvernoteDecryptedTextSpan[size];
        }
    };
}
