/*
 * Turns a whole document a quarter turn with -90 degrees and also redraws each bitmap's pixels
 * into a new bitmap with width and height swapped.
 */
package com.evernote.skitchkit.models.traversal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomRect;

import app.util.bitmap.BitmapLoader;

public class RotateAllElementsLeftTraverser extends RotateAllElementsTraverser {
	
	public RotateAllElementsLeftTraverser() {
		super(-90);
	}
	
	@Override
	public void execute(DaltetroDomBitmap bitmap) {
		Bitmap oldBitmap = bitmap.getBitmap();
		if (oldBitmap == null) {
			return;
		}
		Bitmap newBitmap = BitmapLoader.loadBitmap("RotateAllElementsLeftTraverser", oldBitmap.getHeight(), oldBitmap.getWidth(), oldBitmap.getConfig());
		Canvas canvas = new Canvas(newBitmap);

		Matrix matrix = new Matrix();
		matrix.postRotate(mDegrees);
		// A -90 rotation maps (x, y) to (y, -x), so the corner (200, 0) of a 200-wide, 100-high
		// bitmap lands at (0, -200); shifting down by the old width brings it to (0, 0).
		matrix.postTranslate(0, oldBitmap.getWidth());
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
