/*
 * Turns a whole document a quarter turn with +90 degrees; each bitmap's pixels are drawn rotated
 * into a new bitmap with swapped width and height, and its frame and crop rectangle are turned by
 * the shared matrix.
 */
package com.evernote.skitchkit.models.traversal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomRect;

import app.util.bitmap.BitmapLoader;

public class RotateAllElementsRightTraverser extends RotateAllElementsTraverser {
	
	private static final int ROTATION = 90;
	
	public RotateAllElementsRightTraverser() {
		super(ROTATION);
	}

	@Override
	public void execute(DaltetroDomBitmap bitmap) {
		Bitmap oldBitmap = bitmap.getBitmap();
		if (oldBitmap == null) {
			return;
		}
		Bitmap newBitmap = BitmapLoader.loadBitmap("RotateAllElementsRightTraverser", oldBitmap.getHeight(), oldBitmap.getWidth(), oldBitmap.getConfig());
		Canvas canvas = new Canvas(newBitmap);

		Matrix matrix = new Matrix();
		matrix.postRotate(mDegrees);
		// A 90 rotation maps (x, y) to (-y, x), so the corner (0, 100) of a 200-wide, 100-high
		// bitmap lands at (-100, 0); shifting right by the old height brings it to (0, 0).
		matrix.postTranslate(oldBitmap.getHeight(), 0);
		canvas.drawBitmap(oldBitmap, matrix, new Paint());

		bitmap.setBitmap(newBitmap);
		bitmap.setNeedingRewriting(true);
		DaltetroDomRect r = bitmap.getFrame();
		mMatrix.transformRect(r);
		if (bitmap.getCropRect() != null) {
			mMatrix.transformRect(bitmap.getCropRect());
		}
		oldBitmap.recycle();
	}

}
