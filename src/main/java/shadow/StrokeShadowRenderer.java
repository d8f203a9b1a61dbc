/*
 * Draws the path as a round-capped, round-joined stroke of the given width in the shadow colour,
 * with a shadow layer.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.evernote.messaging.PageRenderer;

public class StrokeShadowRenderer extends PageRenderer {

  @Override
  public void draw(ShadowParams shadow, Canvas canvas, Paint paint, float strokeWidth, Path path) {
    if (shadow == null)
      return;

    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeWidth(strokeWidth);

    paint.setColor(shadow.getColor());
    paint.setShadowLayer(shadow.getRadius(), 0, shadow.getDy(), shadow.getColor());
    canvas.drawPath(path, paint);
    // Removing the shadow layer stops later draws from casting one. The style, width and colour
    // set above stay on the paint.
    paint.setShadowLayer(0, 0, 0, Color.argb(0, 0, 0, 0));
  }

}
