/*
 * Rectangle annotation whose outline follows a drag. onNewPoint orders the two touches into
 * mBoundingRect and keeps the first original touch. getEnumerablePath rebuilds a closed
 * four-corner path from the current rectangle on every call, and getAndroidPath uses it, so both
 * reflect the latest drag. Producer visitors are sent to visitRectangle instead of a generic
 * execute.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.markup.DocumentCanvas;
import app.path.PathBuilder;
import gesture.ScaleEvent;

public class RectangleShape extends ActiveVectorBase {

	protected Rect mBoundingRect = new Rect();
	/**
	 * Set by the first onNewPoint and never cleared. As a transient field it is skipped by Java
	 * serialization.
	 */
	private transient PointF firstTouch;

	public RectangleShape() {

	}

	public RectangleShape(DocumentCanvas aDrawingCanvas) {
		this();
		setStrokeColor(new DaltetroDomColor(aDrawingCanvas.getCurrentlySelectedColor()));
		setLineWidth(aDrawingCanvas.getMatrixAdjustedLineWidth());
	}

	public RectangleShape(RectF rr) {
		// Each float edge is truncated toward zero, so 1.9 becomes 1 and -1.9 becomes -1.
		mBoundingRect = new Rect((int) rr.left, (int) rr.top, (int) rr.right, (int) rr.bottom);
	}

	@Override
	public void acceptProducerVisitor(OperationVisitor visitor) {
		visitor.visitRectangle(this);
	}
	
	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor) {
		visitor.execute(this);
	}

	@Override
	public Path getAndroidPath() {
		return this.getEnumerablePath().getPath();
	}

	public Rect getBoundingRect() {
		return mBoundingRect;
	}

	@Override
	public PathBuilder getEnumerablePath() {
		// A new builder on each call, so edits to the returned path leave the shape unchanged.
		PathBuilder p = new PathBuilder();

		RectF r = new RectF(mBoundingRect);
		// With y pointing down, the corners run clockwise from the top-left, and close joins the
		// bottom-left back to the start.
		p.moveTo(r.left, r.top);
		p.lineTo(r.right, r.top);
		p.lineTo(r.right, r.bottom);
		p.lineTo(r.left, r.bottom);
		p.close();
		return p;
	}

	public PointF getFirstTouch() {
		return this.firstTouch;
	}
	
	@Override
	public void onNewPoint(MotionEvent aOriginalTouch, MotionEvent aTranslatedTouch,
			float aStrokeLengthDiff, float aScaleDiff, Traversable aScopeRoot) {
		if (firstTouch == null) {
			firstTouch = new PointF(aOriginalTouch.getX(), aOriginalTouch.getY());
		}

		// Orders the touches the same way as RectDrawingTracker. Touches (30,5) and (70,40) give
		// left 30, right 70, top 5, bottom 40.
		if (aOriginalTouch.getX() < aTranslatedTouch.getX()) {
			mBoundingRect.left = (int) aOriginalTouch.getX();
			mBoundingRect.right = (int) aTranslatedTouch.getX();
		} else {
			mBoundingRect.right = (int) aOriginalTouch.getX();
			mBoundingRect.left = (int) aTranslatedTouch.getX();
		}

		if (aOriginalTouch.getY() < aTranslatedTouch.getY()) {
			mBoundingRect.top = (int) aOriginalTouch.getY();
			mBoundingRect.bottom = (int) aTranslatedTouch.getY();
		} else {
			mBoundingRect.bottom = (int) aOriginalTouch.getY();
			mBoundingRect.top = (int) aTranslatedTouch.getY();
		}

	}

	@Override
	public void finish() {
	}

	@Override
	public DaltetroDomNode getWrappedNode() {
		return null;
	}

	@Override
	public boolean isDraggableWhileDrawing() {
		return false;
	}

	@Override
	public boolean isFinishedOnNewScale() {
		return true;
	}

	@Override
	public boolean isFinishedOnScaleEnd() {
		return true;
	}

	@Override
	public boolean isWrappingCurrentNode() {
		return false;
	}

	@Override
	public void onScale(ScaleEvent aScaleEvent) {
	}

	@Override
	public void onSingleTapUp(MotionEvent aSingleTapUpEvent) {
		// Do nothing.
	}

	@Override
	public void wipeDelayedDrawingState() {
	}
}
