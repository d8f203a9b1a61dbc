package shadow;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Makes the soft shadow bitmap drawn under a path.
 */
public interface ShadowCreator {
    Paint createDefaultPaint();

    void setPaint(Paint paint);

    ShadowBitmap createShadowBitmap(Path path, float radius, float dx, float dy);
}
