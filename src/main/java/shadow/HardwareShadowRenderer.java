/*
 * The factory uses this for hardware-accelerated canvases. It draws the shadow by filling the path
 * in the shadow colour with a shadow layer.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evernote.messaging.PageRenderer;

public class HardwareShadowRenderer extends PageRenderer {

  @Override
  public void draw(ShadowParams shadow, Canvas canvas, Paint paint, float strokeWidth, Path path) {
      if( shadow==null ) return;
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setAntiAlias(true);
      paint.setStrokeCap(Paint.Cap.BUTT);
      paint.setStrokeWidth(0);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setColor(shadow.getColor());
      paint.setShadowLayer(shadow.getRadius(), 0, shadow.getDy(), shadow.getColor());
      canvas.drawPath(path, paint);
      // Clears the shadow layer so later draws with this shared paint cast no shadow.
      paint.setShadowLayer(0, 0,0,0);
  }

}
