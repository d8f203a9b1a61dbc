/*
 * Renders a path's shadow into its own ARGB_8888 bitmap, sized to the path bounds plus padding for
 * the shadow's spread and offset. The path is moved so its bounds start at that padding and drawn
 * with the stored paint under a black shadow layer. The bitmap is returned with the padding
 * offsets so callers can place it back where the path was.
 */
package shadow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.util.bitmap.BitmapLoader;

public class ShadowBitmapCreator implements ShadowCreator {

    private Paint paint;

    public ShadowBitmapCreator() {
        paint = createDefaultPaint();
    }

    public Paint createDefaultPaint() {
        Paint p = new Paint();
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setAntiAlias(true);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        p.setShadowLayer(2, 0, 2, Color.BLACK);
        return p;
    }

    public ShadowBitmap createShadowBitmap(Path path,float radius, float dx, float dy) {
        // setPaint(null) leaves paint unset, which this check rejects.
        if( paint==null ) throw new IllegalStateException("must set paint before you can create a shadow");
        RectF stroke = new RectF();
        path.computeBounds(stroke, true);
        // we must figure out the maximum distance the shadow could be rendered outside
        // of the border.  This calculation uses the radius of the shadow and the
        // distance that the shadow is moved.
        float halfX = Math.abs(dx)+radius;
        float halfY = Math.abs(dy)+radius;
        // Example: dx 1, dy 3 and radius 2 give halfX 3 and halfY 5, so leftExtra is 12 and
        // topExtra is 20, and the path sits 6 and 10 pixels in.
        int leftExtra = 4*(int) Math.ceil(halfX);
        int topExtra = 4*(int) Math.ceil(halfY);
        
        float margin = leftExtra/2.0f;
        float topmargin = topExtra/2.0f;

        int width = (int) stroke.width() + leftExtra;
        int height = (int) stroke.height() + topExtra;
        Bitmap strokeBmp = BitmapLoader.loadBitmap("BitmapShadowCreatorImpl",width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(strokeBmp);
        Matrix matrix = new Matrix();
        //move path to 0,0
        matrix.postTranslate(-stroke.left, -stroke.top);
        // move to non-clipped coordinates
        matrix.postTranslate(margin, topmargin);
        // This transforms the caller's Path in place, so the path stays shifted after the call.
        path.transform(matrix);
        // This overrides any shadow layer the stored paint already had.
        paint.setShadowLayer(radius, dx, dy, Color.BLACK);
        canvas.drawPath(path, paint);
        return new ShadowBitmap(strokeBmp, margin, topmargin);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
