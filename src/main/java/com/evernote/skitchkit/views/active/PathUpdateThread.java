/*
 * Background loop that turns queued drawing points into line segments on a shared PathBuilder.
 * runTask takes one point at a time and appends it while holding the path's lock. Still under the
 * lock, it measures the bounds from the previous last point onward, then passes that rectangle to
 * the listener outside the lock. setRunning(false) or cancel end the loop once the current wait
 * returns.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.graphics.Rect;

import app.path.PathBuilder;
import app.util.bitmap.ThreadRegistry;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class PathUpdateThread extends ThreadRegistry.ManagedThread {

	public interface PathUpdateListener {
		
	}

	private BlockingQueue<DrawingPoint> pointQueue;
	/**
	 * Volatile, so a false written by another thread becomes visible to this loop.
	 */
	private volatile boolean running;
	private PathBuilder path;

	protected PathUpdateListener listener;

	public PathUpdateThread(PathBuilder path,
			BlockingQueue<DrawingPoint> latestPoints) {
		super("Pen point collecting thread");
		this.path = path;
		this.pointQueue = latestPoints;
	}

	@Override
	public void cancel() {
		running = false;
	}

	@Override
	public void runTask() {
		ArrayList<DrawingPoint> draw = new ArrayList<DrawingPoint>();

		while (running) {
			try {
				// The two-second timeout lets an idle loop recheck running, so stopping can take
				// up to that long.
				DrawingPoint p = pointQueue.poll(2000, TimeUnit.MILLISECONDS);

				if (p == null) {
					// continue to the next iteration
					continue;
				}

				draw.clear();

				draw.add(p);

				Rect updatedRect = null;

				synchronized (path) {
					int localIndexOfLastPoint = path.getPointCount();

					for (DrawingPoint m : draw) {
						// An empty path or a start point begins a new subpath, at the first
						// batched point if there is one and otherwise at the point itself.
						if (path.isEmpty() || m.isStart()) {
							if (m.getPoints() != null
									&& m.getPoints().size() > 0) {
								path.moveTo(m.getPoints().get(0).x, m.getPoints().get(0).y);
							} else {
								path.moveTo(m.getPoint().x, m.getPoint().y);
							}
						}

						if (m.getPoints() != null) {
							for (int x = 0; x < m.getPoints().size(); x++) {
								final PointF pt = m.getPoints().get(x);
								float[] lastPointInPath = path.getPoints(); 
								int lastPathIndex = path.getPointCount();
								float x1 = lastPointInPath[lastPathIndex - 2];
								float y1 = lastPointInPath[lastPathIndex - 1];

								// A batched point is skipped when its truncated Manhattan distance
								// from the path's last point is 2 or less. For example, from
								// (10,10) the point (11.5,11.9) gives 1+1=2 and is dropped.
								if ((int) Math.abs(pt.x - x1)
										+ (int) Math.abs(pt.y - y1) > 2) {
									path.lineTo(m.getPoints().get(x).x, m
											.getPoints().get(x).y);
								}
							}
						}
						// The point itself is always appended, even when it repeats the last one.
						path.lineTo(m.getPoint().x, m.getPoint().y);
					}

					if (listener != null) {

						Rect saveBounds = new Rect();

						PathBuilder builder = this.path;
						// Starting at the old last point brings the segment joining the old path
						// to the new points into the bounds.
						int start = localIndexOfLastPoint >= 2 ? localIndexOfLastPoint - 2
								: localIndexOfLastPoint;

						float[] points = builder.getPoints();
						int x = (int) points[start];
						int y = (int) points[start + 1];
						saveBounds.set(x, y, x, y);
						start += 2;

						for (int i = start; i < builder.getPointCount() - 1; i += 2) {
							x = (int) points[i];
							y = (int) points[i + 1];
							saveBounds.union(x, y);
						}

						updatedRect = saveBounds;
					}
				}
				if (listener != null) {
					((FreehandStrokeView) listener).onPathUpdated(this, updatedRect);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setRunning(boolean r) {
		this.running = r;
	}
}
