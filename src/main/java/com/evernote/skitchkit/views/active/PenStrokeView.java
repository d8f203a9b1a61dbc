/*
 * Pen-style freehand stroke. When built with a canvas it copies the canvas's adjusted line width
 * and selected colour, then feeds each touch to the background path builder it inherits.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.markup.DocumentCanvas;

public class PenStrokeView extends FreehandStrokeView {

	public PenStrokeView() {
		super();
	}

	public PenStrokeView(DocumentCanvas aDocumentCanvas) {
		this();
		setLineWidth(aDocumentCanvas.getMatrixAdjustedLineWidth());
		setStrokeColor(new DaltetroDomColor(aDocumentCanvas.getCurrentlySelectedColor()));
	}
	
	@Override
	public void acceptProducerVisitor(OperationVisitor visitor) {
		visitor.execute(this);
	}
	
	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
		synchronized(mPath) {
			visitor.execute(this);
		}
	}
	
	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor) {
		visitor.execute(this);
	}
	
	@Override
	public void onNewPoint(MotionEvent aOriginalTouch, MotionEvent aTranslatedTouch,
			float aStrokeLengthDiff, float aScaleDiff, Traversable aScopeRoot) {
		// Only the translated touch is queued, and the original touch and the length and scale
		// deltas are unused. The update thread appends the point later, so the path changes
		// asynchronously.
		addDrawingPoint(new DrawingPoint(aTranslatedTouch, false));
	}
}
