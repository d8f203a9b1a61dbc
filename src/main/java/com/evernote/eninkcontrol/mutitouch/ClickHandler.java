/*
 * Turns a held handwriting contact into a click. A handwriting contact that starts at least
 * HOLD_THRESHOLD after the previous handwriting contact went down becomes the hold, flagged for
 * this handler. If it ends still within the doubled tap slop over a page hit, it is claimed and
 * closed. Moving past that slop, another qualifying start, or a claim by another handler drops the
 * hold through releaseHold.
 */
package com.evernote.eninkcontrol.mutitouch;

public class ClickHandler extends TouchHandler
{
    TouchContact    holdStroke;
    private TouchContact    lastStroke = null;
    private long    lastStrokeTime = 0L;
    
    private static final long	HOLD_THRESHOLD = 1000;
    
    public ClickHandler(TouchManager mgr)
    {
        super(mgr, HandlerType.TypeClick);
    }

    @Override
    void handle(TouchContact s)
    {
        switch(ClickTypeMap.typeMap[s.state - 1])
        {
        case 1:
            if ( s.hasType(HandlerType.TypeHandwriting) ) {
                if ( lastStroke != null && lastStroke.hasType(HandlerType.TypeHandwriting) ) {
                    lastStrokeTime = lastStroke.downTime;
                }
                lastStroke = s;
                // Example: the previous handwriting contact went down at 5000 and this one's
                // lastTime is 5600, so 600 < 1000 and nothing is held. lastStrokeTime starts at 0,
                // so with no earlier handwriting contact a time of 1000 already qualifies.
                if ( s.lastTime - lastStrokeTime >= HOLD_THRESHOLD ) {
                    if ( holdStroke != null ) {
                    	releaseHold();
                    } else  {
                        s.setHandlerFlag(this, true);
                        holdStroke = s;
                    }
                }
            }
            break;
        case 2:
            if ( s.hasType(type) ) {
                if ( !(holdStroke != null && holdStroke.isWithinTapSlop(2.0f)) ) {
                    releaseHold();
                }
            } 
            break;
        case 3:
            if ( s.hasType(type) ) {
                if ( holdStroke == null ) {
                    return;
                }
                if ( s.hasType(HandlerType.TypeHandwriting) ) {
                    if ( s == holdStroke && holdStroke != null && holdStroke.isWithinTapSlop(2.0f) ) {
                    	if ( manager.pageView.hitTest((int)s.pos.x, (int)s.pos.y, true) ) {
                    		s.claim(this);
                    	    s.closeStroke();
                    	} else {
                    		manager.canUndo();
                    	}
                    	releaseHold();
                    	return;
                    } else {
                    	releaseHold();
                    }
                } else {
                    if ( s == holdStroke ) {
                    	releaseHold();
                    }
                }
            } 
            break;
        case 4:
            if ( s.owner != this ) {
            	releaseHold();
            }
            break;
        }
    }

    /**
     * Clears this handler's flag on the held contact; with no hold it only leaves holdStroke null.
     */
    void releaseHold() 
    {
    	if ( holdStroke != null ) {
    		holdStroke.setHandlerFlag(this, false);
    	}
    	holdStroke = null;
    }

}
