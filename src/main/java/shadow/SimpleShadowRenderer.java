/*
 * Only puts a shadow layer on the paint and draws nothing; the factory picks it for software
 * canvases.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evernote.messaging.PageRenderer;

public class SimpleShadowRenderer extends PageRenderer {

  @Override
  public void draw(ShadowParams shadow, Canvas canvas, Paint paint, float strokeWidth, Path path) {
      if( shadow==null ) return;
      // The layer stays on, so the caller's next draw with this paint casts it.
      paint.setShadowLayer(shadow.getRadius(), 0, shadow.getDy(), shadow.getColor());
  }

}
