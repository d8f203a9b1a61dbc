/*
 * Turns MotionEvents into per-pointer TouchContacts held in activePointers. A down registers a new
 * contact, moves feed batched samples to watched contacts and keep an active zoom matrix current,
 * an up releases one, and a cancel finishes every contact whose pointer is in the event. Finishing
 * hands a contact to the manager's eraserHandler through claim. The constructor also sets the
 * static pixel scale that handlers read, and up or cancel times feed shouldBlock.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.evernote.eninkcontrol.pageview.PageView2;

import app.signature.CompatApi;

import java.util.HashMap;
import java.util.Map;

public class TouchDispatcher {

	final TouchManager manager;
	
	public TouchDispatcher(TouchManager mgr) {
		manager = mgr;

        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)mgr.pageView.context.getSystemService(Context.WINDOW_SERVICE))
        	.getDefaultDisplay()
        	.getMetrics(metrics);
        // Example: 160 xdpi gives pxPerMm 6.3, tapSlop (int)(18.9 + 0.5) = 19 and pxPerFiftyMm
        // 315. These statics are shared by all instances, so each new dispatcher overwrites them.
        pxPerMm = metrics.xdpi / 25.4f;
        tapSlop  = (int) (pxPerMm * 3 + 0.5f);
        pxPerFiftyMm = pxPerMm * 50;
        rotation.reset();
        rotation.setRotate(110);
	}

	/**
	 * Java runs field initializers before the constructor body, so the constructor's value
	 * replaces this 10, and rotation already exists when the constructor resets it.
	 */
	int tapSlop = 10;

	private long lastEventTime = 0L;
	private boolean cancelled = false;

	Matrix rotation = new Matrix();

	@SuppressLint("UseSparseArrays")
	Map<Integer, TouchContact> activePointers = new HashMap<Integer, TouchContact>();
	TouchHistory history = new TouchHistory();

	static float pxPerMm = 10;
	static float pxPerFiftyMm = 30;
	
	private TouchContact removePointer(int pointerId) {
		return activePointers.remove(pointerId);
	}

	public void finishStroke(final TouchContact s) {
		if (s != null) {
			s.claim(manager.eraserHandler);
		}
	}

	/**
	 * Example: after an up at 1000, a call at 1300 blocks since 300 < 400, while one at 1500 does
	 * not. setCancelled ends this window until the next up or cancel clears the flag.
	 */
	public boolean shouldBlock(boolean eitherShouldAbort) {
		// if any uncanceled strokes of the pen type, block
		if (!activePointers.isEmpty()) return true;

		// otherwise block only for a short while after the last up or cancel
		return eitherShouldAbort && !cancelled &&  SystemClock.uptimeMillis() - lastEventTime < 400;
	}

	public void setCancelled() {
		cancelled = true;
	}

	boolean dispatch(MotionEvent e) {
		int actionCode = e.getActionMasked();
		final int index = e.getActionIndex();
		final int pointerId = e.getPointerId(index);

		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A contact still registered under this id is replaced; a non-rejected one is finished
			// first.
			TouchContact s0 = activePointers.remove(pointerId);
			if (s0 != null) {
				if (s0.hasType(TouchHandler.HandlerType.TypeRejected)) {
					// a rejected contact is dropped without being finished
				} else {
					finishStroke(s0);
				}
			}

			// The contact is registered before its page is looked up, so if no page lies under the
			// point it stays in activePointers without being started.
			TouchContact s = new TouchContact(this);
			activePointers.put(pointerId, s);
			s.isWithinTapSlop(1f);

			// The tool type is read from the pointer that went down.
			final int toolType = CompatApi.getToolType(e, index);
	        final Matrix m = new Matrix(); 
	        final float x = e.getX(index);
	        final float y = e.getY(index);
			final PageView2 page = manager.pageView.getViewedPageForPoint(x, y, m);
			if (page != null) {
				s.start(toolType, x, y, e.getEventTime(), page, m);
			} else {
				logging.Logger2.debug(String.format("=========== onTouchEvent: getViewedPageForPoint returned null"));
			}
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:

			lastEventTime = SystemClock.uptimeMillis();
			cancelled = false;

			TouchContact l = removePointer(e.getPointerId(index));
			if (l != null) {
				l.isWithinTapSlop(1f);
				l.release(e.getX(index), e.getY(index), e.getEventTime());

				// When the last pointer lifts, any contacts still registered are finished and the
				// map cleared, so none outlive the gesture.
				if (actionCode == MotionEvent.ACTION_UP && !activePointers.isEmpty()) {
					for (TouchContact go : activePointers.values()) {
						finishStroke(go);
					}
					activePointers.clear();
					logging.Logger2.debug("=========== onTouchEvent: MotionEvent.ACTION_UP orphan strokes left ");
				}
			}
			return true;
			
		case MotionEvent.ACTION_MOVE:
			{
				// iterate through the history looking for the stroke for each pointer
				TouchHistory dx = history;
				// The shared history is reset for each event, and the pointer count is capped at
				// 20.
				dx.cursor = 0;
				dx.historySize = e.getHistorySize();
				dx.pointerCount = Math.min(e.getPointerCount(), 20);
				for (int dy = 0; dy < dx.pointerCount; ++dy) {
					dx.pointerIds[dy] = e.getPointerId(dy);
				}

				// coalesce and move
				boolean condition = dx.advance(e);
				// This pass runs before advance's result is checked, so every move event gets at
				// least one moveStrokes pass.
				moveStrokes(e, dx);

				// process the remainder of the history if there is any
				while (!condition) {
					condition = dx.advance(e);
					moveStrokes(e, dx);
				}
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			lastEventTime = SystemClock.uptimeMillis();
			cancelled = false;
			logging.Logger2.debug(String.format("=========== onTouchEvent: ACTION_CANCEL index=%d actionCode=%d pointer=%d pointerCount=%d",
							index, actionCode, pointerId, e.getPointerCount()));
			for (int i = 0; i < e.getPointerCount(); ++i) {
				TouchContact go = removePointer(e.getPointerId(i));
				if (go != null) {
					finishStroke(go);
				}
			}
			return true;

		default:
			logging.Logger2.debug(String.format("=========== onTouchEvent: ACTION:%d", actionCode));
			return true;
		}
	}
	
    boolean moveStrokes(MotionEvent e, TouchHistory h) {
        // iterate through the history looking for the stroke for each pointer
        boolean retval = false;
        for ( int j = 0 ; j < h.pointerCount ; j++ ) {
            int pointerId = h.pointerIds[j];
            final TouchContact go = activePointers.get(pointerId);
            // Skips contacts with no flags and those flagged only as rejected: flags 4 is skipped,
            // while 5 still gets points.
            if ( go != null && go.flags != 0 && go.flags != TouchHandler.HandlerType.TypeRejected._typevalue) {
                retval = true;
                e.getRawX();
                e.getX();
                e.getRawY();
                e.getY();
                go.addPoints(h.points[j], h.sampleTime, h.sampleFlags);
            }
        }
        // Once any contact has moved during a zoom, a non-zero updateMatrix result adjusts zoom
        // while transforming, and zero posts a layout adjustment.
        if ( retval ) {
            ZoomGestureHandler zh = manager.zoomHandler;
            if ( zh != null && zh.zooming ) {
            	if ( zh.zooming ) {
            		if ( zh.panZoom.updateMatrix(zh.firstContact, zh.secondContact, zh.matrix) != 0 ) {
            			if ( zh.panZoom.isTransforming() ) {
            				zh.manager.pageView.adjustZoomDuringTransform(zh.panZoom, true);
            			}
            			SystemClock.uptimeMillis();
            		} else {
            			zh.manager.pageView.postAdjustLayout(false, false);
            		}
            	}
            }
        }
        return retval;
    }
	
}
