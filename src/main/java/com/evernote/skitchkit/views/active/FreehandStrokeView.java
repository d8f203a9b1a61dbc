/*
 * Records touch points as a freehand stroke, building the path on a background thread. Subclasses
 * queue points through addDrawingPoint. A PathUpdateThread drains the queue into the shared
 * PathBuilder while holding its lock, then calls onPathUpdated with the changed rectangle, which
 * asks the owner to redraw that region. The constructor starts the thread, and finish or finalize
 * stop it. reset and setEnumerablePath replace the path and start a fresh thread.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

import app.path.PathBuilder;
import gesture.ScaleEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class FreehandStrokeView extends ActiveVectorBase implements PathUpdateThread.PathUpdateListener {
	public interface DrawingOwner {
	}

	protected PathBuilder mPath = new PathBuilder();
	/**
	 * Filled on the caller's thread and drained by the update thread. restartPathUpdateThread
	 * swaps in a new queue, so points still waiting in the old one are discarded.
	 */
	private BlockingQueue<DrawingPoint> mDrawingPointsToAddToPath = new LinkedBlockingQueue<DrawingPoint>();
	/**
	 * The thread shares this exact PathBuilder and queue; reset() and setEnumerablePath() replace
	 * mPath and start a new thread on it while a stroke is active.
	 */
	private PathUpdateThread mPathUpdateThread = new PathUpdateThread(mPath,
			mDrawingPointsToAddToPath);
	protected DrawingOwner mOwner;

	/**
	 * Starts the thread at once, so every instance has a running thread until killPathUpdateThread
	 * stops it.
	 */
	public FreehandStrokeView() {
		mPathUpdateThread.setRunning(true);
		mPathUpdateThread.listener = this;
		mPathUpdateThread.start();
	}
	
	@Override
	public void acceptProducerVisitor(OperationVisitor visitor) {
		visitor.execute(this);
	}
	
	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
		// Locks the same PathBuilder that the update thread holds while appending, so a visitor
		// never sees a point half added.
		synchronized(mPath) {
			visitor.execute(this);
		}
	}

	protected void addDrawingPoint(DrawingPoint d) {
		mDrawingPointsToAddToPath.add(d);
	}

	@Override
	protected void finalize() throws Throwable {
		finish();
		super.finalize();
	}

	@Override
	public void finish() {
		super.finish();
		killPathUpdateThread();
		if (mOwner != null) {
		}
	}

	public void forceRedrawDrawnVector() {

		if (mOwner != null) {
			((DaltetroActiveDrawingView) mOwner).invalidateRegion(this, null);
		}

	}
	
	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor) {
		visitor.execute(this);
	}
	
	@Override
	public DaltetroDomNode getWrappedNode() {
		return null;
	}

	@Override
	public Path getAndroidPath() {
		// Returns a copy, so the caller's Path stays fixed while the thread keeps appending to
		// mPath.
		return new Path(mPath.getPath());
	}

	@Override
	public PathBuilder getEnumerablePath() {
		return mPath;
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
	public abstract void onNewPoint(MotionEvent aOriginalTouch, 
			MotionEvent aTranslatedTouch, float aStrokeLengthDiff,
			float aScaleDiff, Traversable aScopeRoot);

	@Override
	public void onScale(ScaleEvent aScaleEvent) {
	}
	
	@Override
	public void onSingleTapUp(MotionEvent aSingleTapUpEvent) {
		// Do nothing.
	}
	
	protected synchronized void killPathUpdateThread() {
		if (mPathUpdateThread != null) {
			mPathUpdateThread.setRunning(false);
			// Clearing the field turns later calls into no-ops, including the call from finalize
			// after finish and any restartPathUpdateThread.
			mPathUpdateThread = null;
			if (mOwner != null) {
				((DaltetroActiveDrawingView) mOwner).invalidateRegion(this,
						null);
			}
		}
	}

	public void onPathUpdated(PathUpdateThread aThread, Rect theUpdatedRect) {
		if (mOwner != null) {
			((DaltetroActiveDrawingView) mOwner).invalidateRegion(this,
					theUpdatedRect);
		}
	}

	public void reset() {
		mPath = new PathBuilder();
		restartPathUpdateThread();
	}

	public void setEnumerablePath(PathBuilder aPath) {
		mPath = aPath;
		restartPathUpdateThread();
	}

	private synchronized void restartPathUpdateThread() {
		// Does nothing once killPathUpdateThread has run, so a later reset only swaps mPath and
		// starts no thread to fill it.
		if (mPathUpdateThread != null) {
			mPathUpdateThread.setRunning(false);
			// The old thread may still be blocked in poll for up to two seconds. Giving the new
			// thread its own queue keeps it from sharing points with the old thread.
			mDrawingPointsToAddToPath = new LinkedBlockingQueue<DrawingPoint>();
			mPathUpdateThread = new PathUpdateThread(mPath, mDrawingPointsToAddToPath);
			mPathUpdateThread.setRunning(true);
			mPathUpdateThread.listener = this;
			mPathUpdateThread.start();
		}
	}

	public void setOwner(DrawingOwner aOwner) {
		mOwner = aOwner;
	}

	@Override
	public void wipeDelayedDrawingState() {
	}
}
