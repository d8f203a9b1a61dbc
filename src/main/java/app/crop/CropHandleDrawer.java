/*
 * Draws a crop overlay onto a Canvas with a Paint the caller supplies. drawCropFrame reads the
 * crop rectangle and handle sizes from a CropAction, draws four vertical and four horizontal grid
 * lines over the rectangle, then calls drawHandle once per corner. drawHandle builds one L-shaped
 * pair of segments and turns it by the corner's quarter-turn count. It then draws the pair three
 * times through the one Matrix field: a translucent black layer, a white layer pushed outward and
 * a gradient layer. The Paint is left with changed color, alpha, stroke width, cap and join; only
 * its shader is set back to null.
 */
package app.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.evernote.skitchkit.views.active.CropAction;

public class CropHandleDrawer
{
	private static int gridColor = Color.argb(127, 255, 255, 255);
	
	private static int shadowColor = Color.BLACK;
	private static int shadowAlpha = 127; // out of 255
	private static int gradientAlpha = 53; // out of 255
	
	/**
	 * Reused by every drawHandle call and reset before each use, so no transform carries over
	 * between corners or layers.
	 */
	private Matrix matrix = new Matrix();
	
	private void drawHandle(Canvas canvas, Paint paint, float centerX, float centerY, int quadrant, float handleLineLength, float handleLineWidth, float hangleCornerGradientWidth, float handleShadowOffset)
	{
		// Two segments sharing the origin, (L,0)-(0,0) and (0,0)-(0,L): an L whose arms run along
		// +x and +y from the corner point.
		float[] verts = new float[] { handleLineLength, 0, 0, 0, 0, 0, 0, handleLineLength };
		
		matrix.reset();
		// Positive rotation is clockwise on screen. Quadrant 1 turns the arms to +y and -x
		// (top-right corner), 2 turns them to -x and -y (bottom-right) and 3 to -y and +x
		// (bottom-left).
		matrix.postRotate(quadrant * 90);
		
		float[] shadowOffset = new float[] { -handleShadowOffset, -handleShadowOffset };
		float[] gradientOffset = new float[] { -handleLineWidth / 2, -handleLineWidth / 2 };
		
		// The offsets are mapped while the matrix holds only the rotation, so they stay pure
		// directions. For example, (-s,-s) becomes (s,-s) for quadrant 1, pointing out of the
		// rectangle at that corner.
		matrix.mapPoints(shadowOffset);
		matrix.mapPoints(gradientOffset);
		
		paint.setStrokeWidth(handleLineWidth);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStrokeJoin(Paint.Join.MITER);
		
		matrix.postTranslate(centerX, centerY);
		// mapPoints writes in place, so verts now hold screen coordinates. Each later translation
		// moves them from where the previous layer was drawn.
		matrix.mapPoints(verts);
		
		// draw shadow
		paint.setColor(Color.BLACK);
		paint.setAlpha(shadowAlpha);
		paint.setStrokeWidth(handleLineWidth);
		
		canvas.drawLines(verts, paint);
		
		// draw actual handle, shifted by the shadow offset
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		paint.setStrokeWidth(handleLineWidth);
		
		matrix.reset();
		matrix.postTranslate(shadowOffset[0], shadowOffset[1]);
		matrix.mapPoints(verts);
		
		canvas.drawLines(verts, paint);
		
		// draw a corner gradient
		paint.setShader(new RadialGradient(centerX, centerY, handleLineLength,
				Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP));
		// The shader set just above is centred on the unshifted corner with a radius equal to the
		// arm length. It runs from black at the corner to white at the arm ends and stays white
		// beyond them.
		paint.setStrokeWidth(hangleCornerGradientWidth);
		paint.setAlpha(gradientAlpha);
		
		matrix.reset();
		// verts already carry the shadow offset, so subtracting it leaves this layer at the corner
		// plus gradientOffset. With line width 4 and shadow offset 3 at quadrant 0, the verts move
		// by (1,1) from (-3,-3), a net (-2,-2).
		matrix.postTranslate(gradientOffset[0] - shadowOffset[0], gradientOffset[1] - shadowOffset[1]);
		matrix.mapPoints(verts);
		
		canvas.drawLines(verts, paint);
		// Cleared so later draws with this Paint are not shaded by the gradient.
		paint.setShader(null);
	}
	
	public void drawCropFrame(Canvas canvas, Paint paint, CropAction cropAction)
	{
		RectF rect = cropAction.getCropRect();
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		
		// ---- draw a selection frame layer -----
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		
		int gridLinesNumberXY = 3;
		// The spacing is truncated to int: a rectangle starting at x=10 with width 100 gives xDiff
		// 33 and vertical lines at 10, 43, 76 and 109.
		int xDiff = (int) (cropAction.getCropRect().width() / gridLinesNumberXY);
		int yDiff = (int) (cropAction.getCropRect().height() / gridLinesNumberXY);
		
		RectF r = cropAction.getCropRect();
		int xL = (int) r.left;
		int yT = (int) r.top;
		int yB = (int) r.bottom;
		int xR = (int) r.right;
		
		// Runs gridLinesNumberXY + 1 times, so the outer edges are drawn as well as the inner
		// lines.
		for (int i = 0; i < gridLinesNumberXY + 1; i++)
		{
			int x = xL + xDiff * i;
			
			paint.setColor(gridColor);
			// Each line is a band from one pixel before to one pixel after in the translucent grid
			// color, with an opaque black one-pixel line drawn over its centre.
			canvas.drawRect(x - 1, yT, x + 1, yB, paint);
			paint.setColor(shadowColor);
			canvas.drawLine(x, yT, x, yB, paint);
			
			int y = yT + yDiff * i;
			
			paint.setColor(gridColor);
			canvas.drawRect(xL, y - 1, xR, y + 1, paint);
			paint.setColor(shadowColor);
			canvas.drawLine(xL, y, xR, y, paint);
		}
		
		// ----- draw corners layer -----
		
		drawHandle(canvas, paint, rect.left, rect.top, 0, cropAction.getHandleLineLength(), cropAction.getHandleLineWidth(), cropAction.getHangleCornerGradientWidth(), cropAction.getHandleShadowOffset());
		// Corners go clockwise from top-left with quadrants 0 to 3, and each quadrant turns the
		// arms along that corner's two edges. They are drawn after the grid so they sit on top of
		// it.
		drawHandle(canvas, paint, rect.right, rect.top, 1, cropAction.getHandleLineLength(), cropAction.getHandleLineWidth(), cropAction.getHangleCornerGradientWidth(), cropAction.getHandleShadowOffset());
		drawHandle(canvas, paint, rect.right, rect.bottom, 2, cropAction.getHandleLineLength(), cropAction.getHandleLineWidth(), cropAction.getHangleCornerGradientWidth(), cropAction.getHandleShadowOffset());
		drawHandle(canvas, paint, rect.left, rect.bottom, 3, cropAction.getHandleLineLength(), cropAction.getHandleLineWidth(), cropAction.getHangleCornerGradientWidth(), cropAction.getHandleShadowOffset());
	}
}
