/*
 * Extends Paint so that stroke widths and text sizes are scaled by a TransformMatrix, and so that
 * text bounds cover every line of multi-line text, including spaces and blank lines.
 */
package app.daltetro.render2;

import android.graphics.Paint;
import android.graphics.Rect;

public class ShapePaint extends Paint {
  private TransformMatrix matrix;

  public ShapePaint() {
    this.matrix = new TransformMatrix();
  }

  public ShapePaint(TransformMatrix matrix) {
    this.matrix = matrix;
  }

  @Override
  public void getTextBounds(String text, int start, int end, Rect bounds) {
    Rect lineBounds = new Rect();
    // Spaces become "i" and each line gets a trailing "|" so that spaces and empty lines still
    // have ink to measure. For example, "a b\nc" becomes the lines "aib|" and "c".
    text = text.replace(" ", "i").replace("\n", "|\n");
    if (text.endsWith("\n"))
      text = text + "|";
    String source = text;
    if (text.equals(""))
      source = "|";
    String[] lines = source.split("\n");
    for (int i = 0;; i++) {
      if (i >= lines.length)
        return;
      if (i == 0) {
        super.getTextBounds(lines[i], 0, lines[i].length(), bounds);
      } else {
        super.getTextBounds(lines[i], 0, lines[i].length(), lineBounds);
        bounds.union(lineBounds);
      } 
      // bottom grows by one line height per line, so two lines push it two line heights below the
      // first line's own bottom.
      bounds.bottom = (int)(descent() - ascent() + bounds.bottom);
    } 
  }

  public void setMatrix(TransformMatrix matrix) {
    this.matrix = matrix;
  }

  public void setScaledStrokeWidth(float width) {
    if (this.matrix != null) {
      setStrokeWidth(this.matrix.getScale() * width);
    } else {
      setStrokeWidth(width);
    } 
  }

  public void setScaledTextSize(float size) {
    if (this.matrix != null) {
      setTextSize(this.matrix.getScale() * size);
    } else {
      setTextSize(size);
    } 
  }
}
