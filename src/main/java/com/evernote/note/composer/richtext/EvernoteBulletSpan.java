/*
 * Bullet span that draws a filled black circle of radius 5 on the span's first line and reserves a
 * 35-pixel leading margin on every line.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class EvernoteBulletSpan extends BulletSpan {

  private int indent = 3;

  public EvernoteBulletSpan() {
    super(20);
    indent = 20;
  }

  @Override
  public void
  drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                    CharSequence text, int start, int end,
                    boolean first, Layout l) {
    // Only the line where the span begins gets a bullet, and text must be a Spanned for this cast.
    if (((Spanned) text).getSpanStart(this) == start) {
      Paint.Style style = p.getStyle();
      int oldcolor = p.getColor();

      p.setColor(Color.BLACK);
      p.setStyle(Paint.Style.FILL);

      // The centre x is x + dir*5 + 20, e.g. 25 for x 0 drawn left to right, and y lies midway
      // between top and baseline.
      c.drawCircle(x + dir * 5 + indent, (top + baseline) / 2.0f, 5, p);

      // Restores the paint's colour and style so the text drawn next is unchanged.
      p.setColor(oldcolor);
      p.setStyle(style);
    }
  }


  @Override
  public int getLeadingMargin(boolean first) {
    // 10 + 20 + 5 = 35, the same for first and later lines.
    return 10 + indent + 5;
  }
}
