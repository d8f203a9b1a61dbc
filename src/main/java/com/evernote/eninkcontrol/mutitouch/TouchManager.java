/*
 * Owns the dispatcher and handlers for one PageController and forwards each MotionEvent to the
 * dispatcher. Most queries delegate to panHandler, a HandwritingTouchHandler. The pan, zoom and
 * click handlers are kept in handlers.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.view.MotionEvent;

import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageView2;

import java.util.ArrayList;

public class TouchManager {

	// all of these are visible to the package so the handlers
	// can make direct calls into the manager
	final TouchDispatcher dispatcher;
	final PageController pageView;
	ArrayList<TouchHandler> handlers = new ArrayList<TouchHandler>();
	final HandwritingTouchHandler panHandler;
	final ZoomGestureHandler zoomHandler;
	final RejectedTouchHandler eraserHandler;

	public TouchManager(PageController pv) {

		// pageView is set first because the dispatcher's constructor reads its context.
		pageView = pv;

		// The dispatcher is built before the handlers because it sets TouchDispatcher.pxPerMm,
		// which HandwritingHandler reads in its constructor.
		dispatcher = new TouchDispatcher(this);

		// construct the handlers
		panHandler = new HandwritingTouchHandler(this);
		zoomHandler = new ZoomGestureHandler(this);
		ClickHandler clickHandler = new ClickHandler(this);
		eraserHandler = new RejectedTouchHandler(this);
		new HandwritingHandler(this);

		// add the handlers to the active handler list
		handlers.add(panHandler);
		handlers.add(zoomHandler);
		handlers.add(clickHandler);
		
	}

	/**
	 * canUndo and canRedo return false without a pan handler; otherwise they return its pending
	 * result.
	 */
	public boolean canUndo() {
		if (panHandler == null)
			return false;
		return panHandler.cancelPending();
	}

	public boolean canRedo() {
		if (panHandler == null)
			return false;
		return panHandler.commitPending();
	}
	
    public void resetPan() {
        panHandler.removeTouchesBefore(0);
    }
    
    public TouchContact[] getStrokes() {
        return panHandler.touchArray;
    }
    
    public int getTouchCount() {
        if ( panHandler == null ) {
            return 0;
        }
        return panHandler.getPendingMode();
    }

	/**
	 * True when any contact in touchArray sits on page v, is invalidated and is still active; a
	 * null array gives false.
	 */
	public boolean hasStrokeOnPage(PageView2 v) {
		if (panHandler.touchArray != null) {
			for (TouchContact s : panHandler.touchArray) {
				if (s.view == v && s.invalidated && s.isActive()) {
					return true;
				}
			}
		}
		return false;
	}

    public boolean hasActiveStroke()
    {
        if ( panHandler.touchArray != null ) {
            for (TouchContact s : panHandler.touchArray ) {
                if ( s.isActive() ) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean shouldBlock(boolean eitherShouldAbort) {
        return dispatcher.shouldBlock(eitherShouldAbort);
    }

    public boolean isZooming() { return zoomHandler != null ? zoomHandler.zooming  : false; }

	public boolean dispatchTouch(MotionEvent e) 
	{
		// The dispatcher's result is ignored, so callers always see the event as consumed.
		dispatcher.dispatch(e);
		return true;
	}

}
