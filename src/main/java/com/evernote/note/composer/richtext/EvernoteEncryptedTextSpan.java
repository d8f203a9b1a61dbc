/*
 * Replacement span that hides the text it covers and draws the encryption-indicator drawable in a
 * fixed-width slot, while keeping four optional string parts. The width comes from a dimension
 * resource read once when the class loads. The bitmap is decoded on the first draw and kept for
 * that span. The four parts are parcelled as pairs of a presence byte and a string, in field
 * order, and read back in the same order.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.text.style.ReplacementSpan;

import com.evernote.Evernote;
import com.obnevio.oldEverTask.R;

public class EvernoteEncryptedTextSpan extends ReplacementSpan implements EvernoteCustomSpan {

    public static final int encryptedViewWidth;
    static {
         // Needs the application context when the class loads, and the cast to int truncates the
         // dimension to whole pixels.
         encryptedViewWidth = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.encrypted_view_width);
    }

    public String firstPart;
    public String secondPart;
    public String thirdPart;
    public String fourthPart;


    /**
     * Not parcelled; it is decoded on the first draw and reused for later draws of this span.
     */
    private Bitmap icon;
    /**
     * Not parcelled, so a recreated span starts false.
     */
    public boolean visible = false;


    public EvernoteEncryptedTextSpan(String first, String second, String third, String fourth) {
        firstPart = first;
        secondPart = second;
        thirdPart = third;
        fourthPart = fourth;
    }


    @Override
    public void draw(android.graphics.Canvas canvas,
                          CharSequence charSequence,
                          int start, int end, float x, int top,
                          int y, int bottom, android.graphics.Paint paint) {
        if(icon == null)
            icon = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.text_encryption_indicator);

        Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        // Scales the whole bitmap into the slot with a 3-pixel inset at top and bottom, e.g. top
        // 10 and bottom 40 give a 24-pixel-high area from 13 to 37.
        RectF dst = new RectF(x, top+3, x + encryptedViewWidth, bottom-3);

        canvas.drawBitmap(icon, src, dst, paint);
    }

    @Override
    public int getSize(android.graphics.Paint paint,
                        CharSequence charSequence,
                        int start,
                        int end,
                        android.graphics.Paint.FontMetricsInt fontMetricsInt) {
        // The size ignores the covered text and leaves the font metrics alone, so any range takes
        // the same slot width and the line height follows the surrounding text.
        return encryptedViewWidth;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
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

    public EvernoteEncryptedTextSpan(Parcel in) {
        // Reads the flag and then the string for each part, in writeToParcel's order, and a 0 flag
        // leaves that part null.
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
        return 1000;
    }


    public static final Creator<EvernoteEncryptedTextSpan> CREATOR = new Creator() {
        public EvernoteEncryptedTextSpan createFromParcel(Parcel parcel) {
            return new EvernoteEncryptedTextSpan( parcel);
        }

        public EvernoteEncryptedTextSpan[] newArray(int size) {
            return new EvernoteEncryptedTextSpan[size];
        }
    };
}
