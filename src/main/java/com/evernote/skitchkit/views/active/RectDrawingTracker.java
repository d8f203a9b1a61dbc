/*
 * Tracks the axis-aligned rectangle spanned by two touch points and draws nothing. onNewPoint
 * rewrites the bounds on every call from the original and translated touches. getBounds returns
 * the live Rect, so holders see later updates. It finishes on touch up, on a new scale or at scale
 * end, and ignores DOM visitors.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import gesture.ScaleEvent;

public class RectDrawingTracker implements ActiveNode {
	/**
	 * Starts as the all-zero Rect. After any onNewPoint call, left is at most right and top is at
	 * most bottom.
	 */
	protected Rect bounds = new Rect();

	public RectDrawingTracker() {
		super();
	}

	public Rect getBounds() {
		return this.bounds;
	}
	
	@Override
	public void acceptProducerVisitor(OperationVisitor visitor) {
		visitor.execute(this);
	}
	
	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
		visitor.execute(this);
	}
	
	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor) {
		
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
	public boolean isFinishedOnTouchUp() {
		return true;
	}
	
	@Override
	public boolean isWrappingCurrentNode() {
		return false;
	}
	
	@Override
	public void onNewPoint(MotionEvent aOriginalTouch, 
			MotionEvent aTranslatedTouch, float aStrokeLengthDiff,
			float aScaleDiff, Traversable aScopeRoot) {
		// Orders each axis separately. Original (50,20) and translated (10,80) give left 10, right
		// 50, top 20, bottom 80, and each coordinate is truncated to int.
		if (aOriginalTouch.getX() < aTranslatedTouch.getX()) {
			bounds.left = (int) aOriginalTouch.getX();
			bounds.right = (int) aTranslatedTouch.getX();
		} else {
			bounds.right = (int) aOriginalTouch.getX();
			bounds.left = (int) aTranslatedTouch.getX();
		}

		if (aOriginalTouch.getY() < aTranslatedTouch.getY()) {
			bounds.top = (int) aOriginalTouch.getY();
			bounds.bottom = (int) aTranslatedTouch.getY();
		} else {
			bounds.bottom = (int) aOriginalTouch.getY();
			bounds.top = (int) aTranslatedTouch.getY();
		}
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
