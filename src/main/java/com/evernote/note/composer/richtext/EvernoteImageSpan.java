/*
 * Replacement span that shows a drawable resource as a bitmap on a grey background box. Only the
 * resource id is kept across a parcel.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.text.style.ReplacementSpan;

import com.evernote.Evernote;

public class EvernoteImageSpan extends ReplacementSpan implements EvernoteCustomSpan {
  Bitmap image;
  int resId;
  /**
   * Set by getSize and then read by draw to size the background box and the bitmap area.
   */
  private int imageWidth;

  public EvernoteImageSpan(int resId) {
    this.resId = resId;
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    paint.setColor(EvernoteDecryptedTextSpan.backgroundColor);
    paint.setStyle(Paint.Style.FILL);
    // The box is drawn even when no bitmap loaded, using the width getSize last stored.
    canvas.drawRect(x, top, x + imageWidth, bottom, paint);

    if (image == null)
      return;
    Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
    // Insets the bitmap 6 pixels on each side, e.g. a 40-pixel image gives width 52 and a 40-pixel
    // draw area.
    RectF dst = new RectF(x + 6, top, x + imageWidth-6,  bottom);

    canvas.drawBitmap(image, src, dst, paint);
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
    // Decodes once and caches the result, and if decoding yields null the width is 0 and no slot
    // is reserved.
    if (image == null)
      image = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), resId);

    imageWidth = 0;
    if (image != null) {
      // The 12 extra pixels are the 6-pixel margin draw leaves on each side of the bitmap.
      imageWidth = image.getWidth() + 12;
    }
    return imageWidth;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(resId);
  }

  public EvernoteImageSpan(Parcel in) {
    // Only resId is restored, and the bitmap is decoded again on the next getSize.
    resId = in.readInt();
  }
  @Override
  public int getSpanType() {
    return 1003;
  }

  public static final Creator<EvernoteImageSpan> CREATOR = new Creator() {
    public EvernoteImageSpan createFromParcel(Parcel parcel) {
      return new EvernoteImageSpan( parcel);
    }

    public EvernoteImageSpan[] newArray(int size) {
      return new EvernoteImageSpan[size];
    }
  };
}
