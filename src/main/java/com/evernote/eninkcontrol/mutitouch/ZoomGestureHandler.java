/*
 * Detects a two-finger zoom from contact events. BEGAN picks a first non-stylus contact carrying
 * the handwriting flag and a second one down within 500 ms, marking both with this handler's flag.
 * CHANGED waits for movement, judges from its direction whether to zoom, then claims both contacts
 * and starts the PanZoomGesture. ENDED and foreign claims end the pair through reset, which clears
 * the flags, moves the tap window forward and, while zooming, posts the final matrix to the page
 * view.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.evernote.eninkcontrol.model.PUPointF;

import app.zoom.gesture.PanZoomGesture;

public class ZoomGestureHandler extends TouchHandler {

    private static final float COS_60 = (float) Math.cos(Math.PI / 3);
    private static final float COS_90 = (float) Math.cos(Math.PI / 2);
    TouchContact firstContact;
    TouchContact secondContact;
    boolean zooming = false;
    PUPointF delta = new PUPointF();  // for use by transformedLength()
    Matrix matrix = new Matrix();
    PanZoomGesture panZoom = new PanZoomGesture();

    private long lastTapTime = 0;
    private int minHeightPx;
    private float maxDeltaPx;
    private float minMovePx;
    private boolean locked = false;
    float anchorX, anchorY;

    public ZoomGestureHandler(TouchManager manager) {
        super(manager, HandlerType.TypeZoom);
        // Thresholds are set in millimetres and converted to pixels: 25 mm of travel for a lone
        // contact, 30 mm of finger spread and a 5 mm minimum move.
        minHeightPx = (int) (25 * TouchDispatcher.pxPerMm);
        maxDeltaPx = 30 * TouchDispatcher.pxPerMm;
        minMovePx = 5 * TouchDispatcher.pxPerMm;
    }

    @Override
    void handle(TouchContact c) {
        switch (c.state) {
        case TouchContact.BEGAN:
            if (zooming)
                reset(c);
            // A stylus never joins a pair and abandons any pending one.
            if (c.isStylus()) {
                if (firstContact != null)
                    reset(c);
                break;
            }
            if (firstContact == null) {
                // Don't change first contact during the double tap delay window
                if (c.lastTime - lastTapTime < 250L) {
                    lastTapTime = c.lastTime;
                    break;
                }
                if (c.hasType(HandlerType.TypeHandwriting)) {
                    firstContact = c;
                    c.setHandlerFlag(this, true);
                }
            } else if (secondContact == null) {
                // Only the first contact needs the handwriting flag; the anchor records where that
                // contact has moved to when the second arrives.
                if (c.downTime - firstContact.downTime < 500) {
                    secondContact = c;
                    this.anchorX = firstContact.pos.x;
                    this.anchorY = firstContact.pos.y;
                    c.setHandlerFlag(this, true);
                } else {
                    reset(null);
                    // and handle this touch-began as a restart
                    if (c.hasType(HandlerType.TypeHandwriting)) {
                        firstContact = c;
                        c.setHandlerFlag(this, true);
                    }
                }
            }
            else if (c.hasType(HandlerType.TypeHandwriting)) {
                // A third handwriting touch restarts the pair with itself as the first contact.
                reset(c);
                firstContact = c;
                c.setHandlerFlag(this, true);
            }
            break;

        case TouchContact.CHANGED:
            if (!c.hasType(type))
                return;
            if (zooming)
                break;
            // Only this pair's contacts are examined, and only before zooming starts.
            if (firstContact == null || c != firstContact && c != secondContact) {
                break;
            }
            {
                TouchContact second = secondContact;
                if (second == null) {
                    // Reset stale contacts, or a single contact that moved too far
                    if (c.lastTime - firstContact.downTime > 500 || firstContact.bounds.height() + firstContact.bounds.width() >= minHeightPx) {
                        reset(null);
                    }
                } else {
                    {
                        float firstMove = (float) Math.hypot(firstContact.pos.x - anchorX, firstContact.pos.y - anchorY);
                        float secondMove = (float) second.startPos.distanceTo(second.pos);
                        // Nothing is decided until one contact moves 5 mm.
                        if (firstMove < minMovePx && secondMove < minMovePx) {
                            break;
                        }
                        if (firstMove < minMovePx || secondMove < minMovePx) {
                            // only one contact has moved: test its direction against the contacts' axis
                            if (locked)
                                break;
                            // Two contacts more than 30 mm apart along rotated X, and laid out
                            // flatter than 45 degrees, lock when only one of them moves.
                            if (Math.abs(this.firstContact.transformedLength(this.firstContact.startPos.x, this.firstContact.startPos.y, second.startPos.x, second.startPos.y, delta)) > maxDeltaPx
                                    && Math.abs(delta.y) / (Math.abs(delta.x) + 0.01) < 1) {
                                locked = true;
                                break;
                            }
                            TouchContact moved = firstMove > secondMove ? firstContact : second;
                            float dx1 = firstContact.startPos.x - second.startPos.x;
                            float dy1 = firstContact.startPos.y - second.startPos.y;
                            float dx2 = moved.pos.x - moved.startPos.x;
                            float dy2 = moved.pos.y - moved.startPos.y;
                            // cos is taken between the contacts' axis and the mover's path; a
                            // magnitude under 0.5, between 60 and 120 degrees, means the move is
                            // across the axis, and that locks.
                            float cos = (float) ((dy1 * dy2 + dx1 * dx2) / Math.hypot(dx1, dy1) / Math.hypot(dx2, dy2));
                            if (Math.abs(cos) < COS_60) {
                                locked = true;
                                break;
                            }
                        }
                        // Without a lock, reaching here starts the zoom at once; with one, both
                        // contacts have moved and their paths are compared.
                        if (locked) {
                            PointF t0 = firstContact.pos;
                            PointF b0 = firstContact.startPos;
                            PointF t1 = second.pos;
                            PointF b1 = second.startPos;
                            float cos = (float) (((t0.y - b0.y) * (t1.y - b1.y) + (t0.x - b0.x) * (t1.x - b1.x))
                                    / Math.hypot(t0.x - b0.x, t0.y - b0.y) / Math.hypot(t1.x - b1.x, t1.y - b1.y));
                            if (Math.abs(cos) < COS_90)
                            {
                                reset(null);
                                break;
                            }
                            // Paths pointing apart or together (negative cos) still need the
                            // larger mover to follow the axis within 60 degrees.
                            if (cos < 0) {
                                TouchContact moved = firstMove > secondMove ? firstContact : second;
                                float dx1 = firstContact.startPos.x - second.startPos.x;
                                float dy1 = firstContact.startPos.y - second.startPos.y;
                                float dx2 = moved.pos.x - moved.startPos.x;
                                float dy2 = moved.pos.y - moved.startPos.y;
                                float alignCos = (float) ((dy1 * dy2 + dx1 * dx2) / Math.hypot(dx1, dy1) / Math.hypot(dx2, dy2));
                                if (Math.abs(alignCos) < COS_60) {
                                    reset(null);
                                    break;
                                }
                            }

                        }
                    }

                    // claim re-enters handle with CLAIMED, but the owner is this handler, so that
                    // case keeps the pair; zooming is set only afterwards.
                    firstContact.claim(this);
                    secondContact.claim(this);

                    this.zooming = true;
                    matrix.reset();
                    panZoom.mode = 0;
                    manager.panHandler.removeTouchesBefore(0);
                    matrix.reset();
                    // The page view adjusts zoom only when the gesture starts and is already
                    // transforming.
                    if (panZoom.startGesture(firstContact, secondContact, 6, matrix, true)) {
                        if (panZoom.isTransforming())
                            manager.pageView.adjustZoomDuringTransform(panZoom, true);
                    }
                }
            }
            break;
        case TouchContact.ENDED:
            if (!c.hasType(type) || c != firstContact && c != secondContact)
                return;
            if (zooming) {
                // Clearing lastTapTime lets reset set it to the first contact's last time.
                this.lastTapTime = 0;
                manager.dispatcher.finishStroke(c == firstContact ? secondContact : firstContact);
                if (c == firstContact) {
                    manager.dispatcher.finishStroke(secondContact);
                }

            }
            reset(null);
            break;

        case TouchContact.CLAIMED:
            // A claim by another handler ends the pair, except a rejection of a contact outside
            // it.
            if (c.owner != this && (c.owner.type != HandlerType.TypeRejected || c == firstContact || c == secondContact)) {
                reset(c);
            }
            break;

        default:
            break;
        }
    }

    /**
     * If c1 is given, the tap window extends to its last time; within reset the window only grows.
     */
    void reset(TouchContact c1) {
        if (firstContact != null) {
            firstContact.setHandlerFlag(this, false);
            lastTapTime = Math.max(lastTapTime, firstContact.lastTime);
        }
        if (secondContact != null) {
            secondContact.setHandlerFlag(this, false);
        }
        firstContact = null;
        secondContact = null;
        if (c1 != null && lastTapTime < c1.lastTime) {
            lastTapTime = c1.lastTime;
        }
        locked = false;
        // Posting the pan and zoom with the built matrix hands the finished gesture to the page
        // view.
        if (zooming) {
            zooming = false;
            manager.pageView.postZoomPanRunnable(panZoom, matrix, true);
        }
    }

}
