/*
 * Builds an Android Matrix that maps a document's frame into a view of a given size, and applies
 * it in place to document points and rects. The constructor picks one uniform scale and centring
 * offsets. getScale reads that scale back for ShapePaint sizing.
 */
package app.daltetro.render2;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;

public class TransformMatrix extends Matrix {
  private float offsetX;

  private float offsetY;

  private float[] values = new float[9];

  /**
   * Height comes before width. A null document leaves an identity matrix with zero offsets.
   */
  public TransformMatrix(int height, int width, DaltetroDomDocument document, boolean fill) {
    if (document == null)
      return;
    DaltetroDomRect frame = document.getFrame();
    if (frame == null)
      System.out.println("outsies");
    float scaleX = width / frame.getWidth();
    float scaleY = height / frame.getHeight();
    int translateY = 0 - (int)frame.getY();
    int translateX = 0 - (int)frame.getX();
    this.offsetX = 0.0F;
    this.offsetY = 0.0F;
    float minScale = Math.min(scaleX, scaleY);
    float scale = 1.0F;
    // If the frame is larger than the view on either axis, the smaller scale fits it whole and
    // centres it on the axis that has room left. Example: width 1000, height 500 and a 2000 by 500
    // frame give scale 0.5 and offsetY (500 - 250) / 2 = 125.
    if (minScale < 1.0F) {
      scale = scaleX;
      if (scaleX > scaleY)
        scale = scaleY;
      if (scaleX > scaleY) {
        this.offsetX = (width - frame.getWidth() * scale) / 2.0F;
      } else {
        this.offsetY = (height - frame.getHeight() * scale) / 2.0F;
      } 
    } else if (fill) {
      if (scaleX > scaleY) {
        scale = scaleX;
      } else {
        scale = scaleY;
      } 
      if (scaleX < scaleY) {
        this.offsetX = (width - frame.getWidth() * scale) / 2.0F;
      } else {
        this.offsetY = (height - frame.getHeight() * scale) / 2.0F;
      } 
    } else {
      // Otherwise the frame keeps scale 1 and is centred on both axes.
      this.offsetX = (width - frame.getWidth() * 1.0F) / 2.0F;
      this.offsetY = (height - frame.getHeight() * 1.0F) / 2.0F;
    } 
    // The frame origin is moved to zero first, then scaled, then centred, so the offsets stay in
    // unscaled view pixels. The origin shift is truncated to whole units.
    postTranslate(translateX, translateY);
    postScale(scale, scale);
    postTranslate(this.offsetX, this.offsetY);
  }

  public TransformMatrix() {
  }

  public float getOffsetX() {
    return this.offsetX;
  }

  public float getOffsetY() {
    return this.offsetY;
  }

  /**
   * Returns the x scale entry. It equals the uniform scale while only translations and that scale
   * have been applied.
   */
  public float getScale() {
    getValues(this.values);
    return this.values[0];
  }

  public void mapDomPoint(DaltetroDomPoint point) {
    float[] coordinates = new float[2];
    coordinates[0] = point.getX();
    float f = point.getY();
    coordinates[1] = f;
    mapPoints(coordinates);
    point.setX(coordinates[0]);
    point.setY(coordinates[1]);
  }

  public void mapDomRect(DaltetroDomRect domRect) {
    // getRect yields an integer Rect, so the frame is rounded before it is mapped.
    Rect rect = domRect.getRect();
    RectF rectF = new RectF(rect);
    mapRect(rectF);
    domRect.setX(rectF.left);
    domRect.setY(rectF.top);
    domRect.setHeight(rectF.bottom - rectF.top);
    domRect.setWidth(rectF.right - rectF.left);
  }

  /** Maps the rect exactly, without rounding it to whole units first. */
  public void mapRect(DaltetroDomRect domRect) {
    RectF rectF = domRect.getRectF();
    mapRect(rectF);
    domRect.set(rectF);
  }

  // Callers name the two mappings above differently.
  public void mapPoint(DaltetroDomPoint point) {
    mapDomPoint(point);
  }

  public void transformPoint(DaltetroDomPoint point) {
    mapDomPoint(point);
  }

  public void transformRect(DaltetroDomRect domRect) {
    mapDomRect(domRect);
  }
}
