/*
 * Keeps handwriting contacts in the order their starts arrive and decides when earlier ones are
 * finished. Each start is weighed against the last kept contact by tap slop, start gap, distance
 * and direction. It is then kept, ignored, or used to finalize older entries through
 * absorbStrokes. When another handler claims a flagged contact, kept contacts that started by its
 * end are finalized from the front of the list.
 */
package com.evernote.eninkcontrol.mutitouch;

import com.evernote.eninkcontrol.model.PUPointF;

import java.util.ArrayList;

public class HandwritingHandler extends TouchHandler
{
    ArrayList<TouchContact>        strokes = new ArrayList<TouchContact>();
    PUPointF        motionDelta = new PUPointF();
    private float   maxStrokeDistance = 20.0f;
    private float   maxGapDistance = 35.0f;
    private float   maxStrokeSize = 10.0f;

    public HandwritingHandler(TouchManager mgr)
    {
        super(mgr, HandlerType.TypeHandwriting);
        // Uses the static scale set by TouchDispatcher's constructor, so a dispatcher must exist
        // first; at 160 xdpi that is about 6.3 px/mm, giving 63 px and 252 px.
        maxStrokeDistance = maxStrokeSize = 10 * TouchDispatcher.pxPerMm;
        maxGapDistance = 40 * TouchDispatcher.pxPerMm;
    }

    @Override
    void handle(TouchContact l)
    {
        switch(HandwritingTypeMap.typeMap[l.state - 1])
        {
        case 1:
            {
                TouchContact lastStroke = null;
                if ( strokes.size() > 0 ) { 
                    lastStroke = strokes.get(strokes.size()-1); 
                }
                if ( l.isWithinTapSlop(1f) ) {
                    strokes.add(l);
                    l.setFlag(type._typevalue, true);
                    // A tap within 2000 of a non-tap stroke's start finalizes that stroke and the
                    // small strokes chained before it.
                    if ( lastStroke != null && !lastStroke.isWithinTapSlop(1f) && l.downTime - lastStroke.downTime < 2000 ) {
                        absorbStrokes(lastStroke);
                    }
                    break;
                } 
                else if ( lastStroke != null && lastStroke.isWithinTapSlop(1f) 
                          && l.downTime - lastStroke.downTime < 2000 ) {
                    // a non-tap contact starting shortly after a tap is ignored
                    break;
                }
                if ( lastStroke != null && l.isWithinTime(lastStroke) ) {
                    float dot = lastStroke.distanceBetween(l, motionDelta);
                    if ( lastStroke.invalidated ) {
                        if ( lastStroke.distanceToBounds(l.pos) > maxGapDistance/2 ) {
							// Far from an invalidated stroke with a long, mostly horizontal move,
							// such as delta (30, 10) since 20 < 30, the contact is kept only if
							// dot is positive and is dropped otherwise.
							if ( Math.abs(dot) > TouchDispatcher.pxPerFiftyMm ) {
								if ( Math.abs(motionDelta.y) * 2 < Math.abs(motionDelta.x) ) {
	                                if ( dot > 0 ) {
	                                    strokes.add(l);
	                                    l.setFlag(type._typevalue, true);
	                                    absorbStrokes(lastStroke);
	                                }
	                                break;
	                            }
							}
                        }
                        strokes.add(l);
                        l.setFlag(type._typevalue, true);
                        break;
                    }
                    // A non-positive dot leaves the contact unkept. A positive one keeps it and
                    // either absorbs the previous stroke when past the full gap or just finalizes
                    // that stroke.
                    if ( dot > 0 ) {
                        strokes.add(l);
                        l.setFlag(type._typevalue, true);
                        if ( lastStroke.distanceToBounds(l.pos) > maxGapDistance ) {
                            absorbStrokes(lastStroke);
                            break;
                        }
                        lastStroke.setFlag(type._typevalue, false);
                        lastStroke.finalizeShape();
                    }
                    break;
                }
                strokes.add(l);
                l.setFlag(type._typevalue, true);
            }
            break;
        case 2:
            if ( l.hasType(type) && l.owner != this ) {
                l.setFlag(type._typevalue, false);
                l.finalizeShape();
                long endTime = l.lastTime;
                // A lastTime of zero or less counts as no end, so every kept contact is removed
                // and finalized.
                if ( endTime <= 0 ) {
                    endTime = Long.MAX_VALUE;
                }
                while( strokes.size() > 0 ) {
                    TouchContact t = strokes.get(0);
                    if ( !(t.downTime <= endTime) ) {
                        break;
                    }
                    strokes.remove(t);
                    if ( t.invalidated ) {
                        t.closeStroke();
                    }
                    t.finalizeShape();
                }
            }
            break;
        }
    }

    void absorbStrokes(TouchContact ns) 
    {
        // Searches from the newest entry; if ns is not kept, nothing changes.
        for (int i = strokes.size(); --i >= 0; ) {
            if ( strokes.get(i) == ns ) {
                strokes.remove(i);
                ns.setFlag(type._typevalue, false);
                ns.finalizeShape();
                // Removing at i leaves earlier indices unchanged, so i-1 is the next older entry.
                i--;
                while( strokes.size() > 0 && i >= 0 ) {
                    TouchContact t = strokes.get(i);
                    if ( t.isWithinTapSlop(1f) ) {
                        return;
                    }
                    // Each older stroke is tested against the newer one just removed: its bounds
                    // must lie within maxStrokeDistance of that one's position and its bounds
                    // diagonal must be under maxStrokeSize, e.g. 30 by 40 gives 50, under 63 px at
                    // 160 xdpi. A tap or the first failing stroke ends the run.
                    if ( t.distanceToBounds(ns.pos.x,ns.pos.y) <= maxStrokeDistance
                         && Math.hypot(t.bounds.width(), t.bounds.height()) < maxStrokeSize ) {
                        strokes.remove(i);
                        t.setFlag(type._typevalue, false);
                        t.finalizeShape();
                    } else {
                        return;
                    }
                    ns = t;
                    i--;
                }
                return;
            }
        }
    }
}
