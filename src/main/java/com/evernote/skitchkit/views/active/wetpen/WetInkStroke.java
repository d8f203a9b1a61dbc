/*
 * Keeps a freehand stroke in the highlighter colour open after the pointer lifts, so later touches
 * extend the same path. startDrying runs a DryingTask on a managed thread. The task redraws about
 * every 50 ms, raises the colour's alpha near the end of the drying time, and then posts commit.
 * commit copies the path into a PenStrokeView, builds and applies an operation from it, and
 * records that operation for undo. Touches or taps during drying cancel the task and resume
 * drawing. WetPenHolder hands out the current stroke, and commit and removeFromView clear it so
 * the next request builds a new one.
 */
package com.evernote.skitchkit.views.active.wetpen;

import android.os.Handler;
import android.view.MotionEvent;

import androidx.annotation.UiThread;

import drawing.CanvasColor;
import drawing.ToolType;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.Operation;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.DrawingPoint;
import com.evernote.skitchkit.views.active.FreehandStrokeView;
import com.evernote.skitchkit.views.active.PenStrokeView;

import app.markup.DocumentCanvas;
import app.path.PathBuilder;
import app.util.bitmap.ThreadRegistry;

public class WetInkStroke extends FreehandStrokeView
{
	/**
	 * Created on the constructing thread, so the commit posted at the end of run executes on that
	 * thread's looper.
	 */
	private Handler		mHandler				= new Handler();

	private boolean		mIsDrying;

	/**
	 * Updated by every setStrokeColor call, so it is the colour restored when drying is
	 * interrupted and the colour given to the committed pen view.
	 */
	private DaltetroDomColor	mOriginalColor;

	/**
	 * Set by removeFromView; the drying loop stops on it and posts no commit unless the drying
	 * time has already passed.
	 */
	private boolean		mShouldBeRemoved		= false;

	private DryingTask	mDryingThread;

	WetInkStroke(DocumentCanvas viewState)
	{
		setStrokeColor(new DaltetroDomColor(viewState.getCurrentlySelectedColor().getHighlighterColor()));
		setLineWidth(viewState.getMatrixAdjustedLineWidth());

		if (getStrokeColor() == null)
		{
			setStrokeColor(new DaltetroDomColor(CanvasColor.PINK));
		}
	}

	@Override
	public void acceptProducerVisitor(OperationVisitor visitor)
	{
		visitor.visitWetPen(this);
	}

	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor)
	{
		// Holds the current path's monitor while the visitor draws; reset swaps in a new path
		// object, so a later visit locks the new one.
		synchronized (mPath)
		{
			visitor.execute(this);
		}
	}

	public PenStrokeView extractDrawnPenView()
	{
		PenStrokeView penView = new PenStrokeView();
		penView.setStrokeColor(getStrokeColor());
		// Wraps the enumerable path in a new PathBuilder instead of handing the pen view this
		// stroke's mPath.
		penView.setEnumerablePath(new PathBuilder(getEnumerablePath()));
		penView.setLineWidth(getLineWidth());
		return penView;
	}

	/**
	 * Left empty so the stroke stays open for more points; the pen view built in commit is the one
	 * that gets finished.
	 */
	@Override
	public void finish()
	{
		// DO NOTHING
	}

	@Override
	protected void finalize() throws Throwable
	{
		killPathUpdateThread();

		super.finalize();
	}

	public DaltetroDomColor getWetColor()
	{
		return mOriginalColor;
	}

	public boolean isDrying()
	{
		return mIsDrying;
	}

	@Override
	public void onNewPoint(	MotionEvent mCurrentMotionEvent, MotionEvent originalEvent, float dx, float dy,
							Traversable viewPoints)
	{
		// A point arriving while drying stops the task and restores the stored colour; that point
		// is flagged true, like the first point of a tap, while ordinary points are flagged false.
		if (mIsDrying)
		{
			mIsDrying = false;
			if (mDryingThread != null)
			{
				mDryingThread.cancel();
			}
			setStrokeColor(mOriginalColor);

			addDrawingPoint(new DrawingPoint(originalEvent, true));
		}
		else
		{
			addDrawingPoint(new DrawingPoint(originalEvent, false));
		}
	}

	@Override
	public void onSingleTapUp(MotionEvent ev)
	{
		if (mIsDrying)
		{
			mIsDrying = false;
			if (mDryingThread != null)
			{
				mDryingThread.cancel();
			}
			setStrokeColor(mOriginalColor);
		}
		// A tap adds three points one unit apart so it leaves a visible dot: a tap at (10, 20)
		// adds (10, 20), (11, 20) and (10, 21).
		addDrawingPoint(new DrawingPoint(ev.getX(), ev.getY(), true));
		addDrawingPoint(new DrawingPoint(ev.getX() + 1, ev.getY(), false));
		addDrawingPoint(new DrawingPoint(ev.getX(), ev.getY() + 1, false));
	}

	public void removeFromView()
	{
		// Stops the drying loop, drops the holder's reference and cancels the task.
		mShouldBeRemoved = true;
		WetPenHolder.getInstance().clear();
		if (mDryingThread != null)
		{
			mDryingThread.cancel();
		}
	}

	@Override
	public void reset()
	{
		mPath = new PathBuilder();
	}

	@Override
	public void setStrokeColor(DaltetroDomColor color)
	{
		super.setStrokeColor(color);
		mOriginalColor = color;
	}

	public void startDrying(DaltetroActiveDrawingView drawingView)
	{
		// A second call while drying returns without starting another task.
		if (mIsDrying)
		{
			return;
		}

		mIsDrying = true;
		mDryingThread = new DryingTask(this, drawingView);
		// Cancelling the managed thread commits the stroke rather than stopping the loop; the
		// committed flag keeps this path and the posted commit from both doing the work.
		ThreadRegistry.ManagedThread thread = new ThreadRegistry.ManagedThread(mDryingThread)
		{
			@Override
			public void cancel()
			{
				if (WetInkStroke.this.mDryingThread != null)
				{
					WetInkStroke.this.mDryingThread.commit();
				}
			}
		};
		thread.start();
	}

	public void stopDrying()
	{
		// Only clears the flag; a DryingTask already running keeps going.
		mIsDrying = false;
	}

	@Override
	public void wipeDelayedDrawingState()
	{
		removeFromView();
	}

	private class DryingTask implements Runnable
	{
		private boolean			committed	= false;
		private long			dryingTimeMillis;
		private DaltetroActiveDrawingView	drawingView;
		private DocumentCanvas		editorState;
		private boolean			running		= true;
		private WetInkStroke	stroke;

		/**
		 * With a null view, editorState stays null and the drying time stays 0.
		 */
		public DryingTask(WetInkStroke stroke, DaltetroActiveDrawingView drawingView)
		{
			this.stroke = stroke;
			this.drawingView = drawingView;
			if (drawingView != null)
			{
				editorState = drawingView.getViewState();
				dryingTimeMillis = editorState.getWetInkDryingTime();
			}
		}

		public void cancel()
		{
			running = false;
		}

		/**
		 * Synchronized and guarded by committed, so it runs once whether reached through the
		 * posted runnable or through the managed thread's cancel.
		 */
		@UiThread
		public synchronized void commit()
		{
			if (committed)
			{
				return;
			}

			committed = true;
			stroke.getStrokeColor().setAlpha(1.0f);
			WetPenHolder.getInstance().clear();
			PenStrokeView penView = extractDrawnPenView();

			penView.setStrokeColor(mOriginalColor);

			penView.finish();
			killPathUpdateThread();

			Operation op = drawingView.getOperationProducer().createArrowOperation(penView);
			op.apply();
			if (op.shouldAddToBackstack())
			{
				editorState.addOperationToUndoStack(op);
			}
			// Delayed removal takes precedence; if neither flag is set the drawing view stays in
			// place.
			if (op.shouldRemoveCurrentDrawingViewWithDelay())
			{
				drawingView.removeDrawingViewWithDelay();
			}
			else if (op.shouldRemoveCurrentDrawingViewImmediately())
			{
				drawingView.clearCurrentOperation();
			}

			// After a pen mark is committed, the tool switches to the view state's default.
			if (editorState.getCurrentlySelectedTool() == ToolType.PEN)
			{
				editorState.setDefaultToolAfterMark();
			}
			forceRedrawDrawnVector();
		}

		@Override
		public void run()
		{
			long startTime = System.currentTimeMillis();
			long elapsedTime = System.currentTimeMillis() - startTime;
			// True on the first pass so the first redraw is not followed by a sleep.
			boolean forceRedraw = true;

			while (elapsedTime < dryingTimeMillis && running && !mShouldBeRemoved)
			{
				DaltetroDomColor color = getStrokeColor();
				if (color == null)
				{
					color = mOriginalColor;
				}

				elapsedTime = System.currentTimeMillis() - startTime;

				// fade alpha starting 90% of the way through time remaining
				if (elapsedTime > dryingTimeMillis / 1.1f)
				{
					// Example with a 1100 ms drying time: fading starts after 1000 ms, where alpha
					// is 1000/1100 × 0.6 + 0.4 ≈ 0.95, and alpha reaches 1.0 at 1100 ms. The
					// colour object is changed in place.
					color.setAlpha(((float) elapsedTime / (float) dryingTimeMillis) * (0.6f) + (0.4f));
				}
				forceRedrawDrawnVector();

				if (forceRedraw)
				{
					forceRedraw = false;
					continue;
				}
				try
				{
					// Re-checked so the loop does not sleep another 50 ms after time is up or
					// after a cancel; an interrupt simply starts the next pass.
					if (elapsedTime < dryingTimeMillis && running && !mShouldBeRemoved)
					{
						Thread.sleep(50);
					}
				}
				catch (InterruptedException e)
				{
				}
			}

			// A cancelled task leaves the stroke colour at 0.4 alpha.
			if (!running)
			{
				stroke.getStrokeColor().setAlpha(.4f);
			}
			// Commit happens only when the full drying time has elapsed; it is posted through
			// mHandler because commit is marked @UiThread.
			if (elapsedTime >= dryingTimeMillis)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						commit();
					}
				});
			}
		}
	}
}
