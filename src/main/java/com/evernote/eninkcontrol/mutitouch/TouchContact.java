/*
 * Follows one pointer from down to release and feeds it into a StrokeBuilder. start copies the
 * page matrix and its inverse, maps the down point to page space and opens the builder. addPoints
 * maps batches of view-space samples and feeds them in while the handwriting flag is set. release
 * ends the stroke, opening a builder first if none is open. start, addPoints, release and claim
 * each end by running all of the manager's handlers, and a view-space dirtyRect grows between
 * redraws that updateDirty flushes.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.eninkcontrol.model.IntPoint;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.mutitouch.TouchHandler.HandlerType;
import com.evernote.eninkcontrol.pageview.PageView2;
import com.evernote.eninkcontrol.pageview.StrokeBuilder;

public class TouchContact {
    // contact states
    static final int NEW = 1;
    /**
     * NEW comes from the constructor; start sets BEGAN, addPoints CHANGED, release ENDED and claim
     * CLAIMED.
     */
    static final int BEGAN = 2;
    static final int CHANGED = 3;
    static final int ENDED = 4;
    static final int CLAIMED = 5;

    public enum ToolType {
        ToolTypeUnknown,
        ToolTypeFinger,
        ToolTypeStylus,
        ToolTypeMouse;

        public static ToolType getToolTypeForMotionType(int motionType) {
            switch (motionType) {
                case MotionEvent.TOOL_TYPE_FINGER:
                    return ToolType.ToolTypeFinger;
                case MotionEvent.TOOL_TYPE_STYLUS:
                    return ToolType.ToolTypeStylus;
                case MotionEvent.TOOL_TYPE_MOUSE:
                    return ToolType.ToolTypeMouse;

                default:
                    return ToolType.ToolTypeUnknown;
            }
        }

        public boolean isStylus() {
            return ToolType.ToolTypeStylus == this;
        }

    }

    int state = BEGAN;
    public int flags = 0;
    ToolType toolType = ToolType.ToolTypeUnknown;
    public PageView2 view;

    /**
     * Page-space down point: start maps it with matrix, while startPos and pos stay in view space.
     */
    public float[] downPoint = {0f, 0f};
    public PUPointF startPos = new PUPointF();
    public PUPointF pos = new PUPointF();
    public PURectF bounds = new PURectF();
    public float mappedPos[] = {0f, 0f};
    public int screenOrigin[] = {0, 0};
    public int screenLocation[] = {0, 0};
    /**
     * Holds 50 x,y pairs, like times, so addPoints takes at most 50 samples per call.
     */
    public float rawPoints[] = new float[100];
    public float mappedPoints[] = new float[100];
    public long times[] = new long[50];
    public long downTime;
    public long lastTime;
    PURectF dirtyRect = new PURectF();
    public boolean invalidated = false;
    StrokeBuilder builder = null;
    public IntPoint pageCoord = null;
    int tapSlop = 10;

    boolean released = false;

    Matrix matrix = new Matrix();
    Matrix inverse = new Matrix();
    TouchHandler owner = null;
    float[] lastPoint = {0f, 0f};

    float[] scratch = {0f, 0f, 0f, 0f};
    Stroke shape = null;

    private static int instanceCounter = 0;
    public int id = instanceCounter++;
    private final TouchDispatcher dispatcher;

    public TouchContact(TouchDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.tapSlop = dispatcher.tapSlop;
        this.state = NEW;
    }

    /**
     * points holds count x,y pairs in view space; the last pair becomes pos, and its mapped copy
     * becomes mappedPos.
     */
    public void addPoints(float[] points, long[] times, int count) {
        if (count <= 0) return;
        System.arraycopy(points, 0, rawPoints, 0, count * 2);
        matrix.mapPoints(mappedPoints, 0, rawPoints, 0, count);
        System.arraycopy(times, 0, this.times, 0, count);
        pos.x = rawPoints[count * 2 - 2];
        pos.y = rawPoints[count * 2 - 1];
        bounds.union(pos.x, pos.y);  // bounds in view coordinates
        mappedPos[0] = mappedPoints[count * 2 - 2];
        mappedPos[1] = mappedPoints[count * 2 - 1];
        ((View) dispatcher.manager.pageView.host).getLocationOnScreen(screenLocation);
        // Compound assignment truncates the float position to int, giving the screen pixel of the
        // latest sample.
        screenLocation[0] += pos.x;
        screenLocation[1] += pos.y;
        lastTime = times[count - 1];
        state = CHANGED;
        // Each raw point widens the view-space dirty area, which updateDirty may flush after the
        // batch.
        if (builder != null && hasType(HandlerType.TypeHandwriting)) {
            for (int i = 0; i < count; i++) {
                builder.move(mappedPoints[i * 2], mappedPoints[i * 2 + 1], times[i]);
                dirtyRect.union(rawPoints[i * 2], rawPoints[i * 2 + 1]);
            }
            updateDirty();
        }
        notifyHandlers();
    }

    public void release(float x, float y, long time) {
        pos.x = x;
        pos.y = y;
        mappedPos[0] = x;
        mappedPos[1] = y;
        bounds.union(pos.x, pos.y);
        matrix.mapPoints(mappedPos);
        lastTime = time;
        released = true;
        state = TouchContact.ENDED;
        if (hasType(HandlerType.TypeHandwriting)) {
            if (builder == null) {
                // No open builder: start a new one from the down point.
                float width = dispatcher.manager.pageView.getPenWidth(this.pageCoord);
                // Unlike start, false is passed here whatever the tool.
                builder = new StrokeBuilder(this.pageCoord, width, false,
                        dispatcher.manager.pageView.getPageScale());
                builder.press(downPoint[0], downPoint[1], downTime);
                dirtyRect.set(startPos.x, startPos.y, startPos.x + 0.1f, startPos.y + 0.1f);
            }
            builder.release(mappedPos[0], mappedPos[1] + 0.01f, lastTime);
            if (dirtyRect.isUnset()) {
                dirtyRect.set(x, y, x, y);
            } else {
                dirtyRect.union(x, y);
            }
            updateDirty();
        }
        notifyHandlers();
    }

    /**
     * dirty is emptied first, so it stays empty when there is no builder. An empty clip appends
     * without testing intersection, and no clip passes false to the builder.
     */
    public void appendToPath(Path path, PURectF clip, PURectF dirty, StrokeBuilder.StrokeSegment segment) {
        if( dirty != null )
            dirty.setEmpty();
        if (builder == null) return;
        if (clip != null) {
            if (clip.isEmpty() || builder.intersects(clip))
                builder.appendToPath(path, true, dirty, segment);
        } else {
            builder.appendToPath(path, false, dirty, segment);
        }
    }

    public void claim(TouchHandler handler) {
        owner = handler;
        state = CLAIMED;
        notifyHandlers();
    }

    /**
     * Compares the diagonal of the touched area: a 6 x 8 box gives 10, which is not within a
     * tapSlop of 10 at scale 1.
     */
    public boolean isWithinTapSlop(float scale) {
        return Math.hypot(bounds.width(), bounds.height()) < tapSlop * scale;
    }

    /**
     * Returns 0 inside the bounds; a point 3 left of and 4 above the box gives 5.
     */
    public float distanceToBounds(float x, float y) {
        float dx = 0, dy = 0;
        if (x < bounds.left)
            dx = bounds.left - x;
        else
        if (x > bounds.right)
            dx = x - bounds.right;
        if (y < bounds.top)
            dy = bounds.top - y;
        else if (y > bounds.bottom)
            dy = y - bounds.bottom;
        return (float) Math.hypot(dx, dy);
    }

    public float distanceToBounds(PUPointF point) {
        return distanceToBounds(point.x, point.y);
    }

    /**
     * Goes from this contact's current position to the other's start in rotated space; returns the
     * X component and fills delta with both.
     */
    public float distanceBetween(TouchContact other, PUPointF delta) {
        return transformedLength(this.pos.x, this.pos.y, other.startPos.x, other.startPos.y, delta);
    }

    /**
     * A negative gap, when the other contact ended after this one went down, also counts.
     */
    public boolean isWithinTime(TouchContact other) {
        // double-tap window in milliseconds
        return downTime - other.lastTime < 250L;
    }
    
    /** True while the contact has a live stroke, from start until it is committed or dropped. */
    public boolean isActive() {
        return builder != null;
    }

    public boolean isStylus() {
        return toolType.isStylus();
    }
    
    public boolean hasType(HandlerType handlerType) {
        return (this.flags & handlerType._typevalue) == handlerType._typevalue;
    }

    public void cancel() {
        dispatcher.setCancelled();
    }

    // Map the vector (x1,y1)-(x2,y2) with the dispatcher rotation,
    // setting delta to its X,Y components if not null; returns the X component
    public float transformedLength(float x1, float y1, float x2, float y2, PUPointF delta) {
        // The shared scratch buffer is overwritten by every call.
        scratch[0] = x1;
        scratch[1] = y1;
        scratch[2] = x2;
        scratch[3] = y2;
        dispatcher.rotation.mapPoints(scratch);
        if (delta != null) {
            delta.x = scratch[2] - scratch[0];
            delta.y = scratch[3] - scratch[1];
        }
        return scratch[2] - scratch[0];
    }

    /**
     * Reached only with a builder open, which the half width and last point below need.
     */
    private void updateDirty() {
        // Before the first flush and before release, redraws wait until dirty width plus height
        // reaches tapSlop.
        if (!invalidated && state != ENDED) {
            if (dirtyRect.width() + dirtyRect.height() < tapSlop)
                return; // too small to redraw yet
        }
        if (dirtyRect.isUnset() && state != ENDED) {
            return;
        }
        invalidated = true;
        // grow by the stroke half width, redraw, then restart from the last point
        float lineWidth2 = -inverse.mapRadius(builder.halfWidth);
        dirtyRect.inset(lineWidth2, lineWidth2);
        dispatcher.manager.pageView.invalidateRect(dirtyRect);
        // Restarting at the builder's last point, mapped back to view space, keeps the next area
        // joined to what was just drawn; pos is the fallback.
        if (builder.getLastPoint(lastPoint)) {
            inverse.mapPoints(lastPoint);
            dirtyRect.set(lastPoint[0], lastPoint[1], lastPoint[0] + 0.01f, lastPoint[1] + 0.01f);
        } else {
            dirtyRect.set(pos.x, pos.y, pos.x + 0.01f, pos.y + 0.01f);
        }
    }

    /**
     * The field is cleared before close, so isActive turns false; the stroke's bounds, grown by
     * its half width, become dirty on the view.
     */
    public void closeStroke() {
        if( builder != null ) {
            StrokeBuilder builder = this.builder;
            this.builder = null;
            builder.close();
            PURectF dirtyRect = builder.getBounds(false);
            if( dirtyRect != null ) {
                dirtyRect.inset(-builder.halfWidth, -builder.halfWidth);
                view.addDirtyRect(dirtyRect);
                dispatcher.manager.pageView.invalidateRect(null);
            }
        }
    }

    /**
     * Unlike closeStroke, the builder field is kept, so isActive stays true; only a non-null shape
     * is dispatched.
     */
    public void finalizeShape() {
        if (builder != null) {
            builder.close();
            shape = builder.toShape();
        } else {
            shape = null;
        }
        if( shape != null ) {
            view.dispatchEvent(shape, pageCoord);
        }
    }

    /**
     * E.g. mask 4 on flags 3 sets them to 7, and clearing it brings them back to 3.
     */
    public void setFlag(int mask, boolean set) {
        if (set) {
            flags = mask | flags;
        } else {
            flags = ~mask & flags;
        }
    }

    public void setHandlerFlag(TouchHandler handler, boolean set) {
        setFlag(handler.type._typevalue, set);
    }

    private void notifyHandlers() {
        int count0 = 0;
        TouchManager manager = dispatcher.manager;
        // For an ended contact, the pan touch count on this view and the handwriting flag are read
        // both before and after the handlers, which may change both.
        boolean isContact = state == TouchContact.ENDED;
        boolean hasInk0 = false;
        if (isContact) {
            count0 = manager.panHandler.countTouchesOn(view);
            hasInk0 = hasType(HandlerType.TypeHandwriting);
        }
        for (TouchHandler handler : manager.handlers) {
            handler.handle(this);
        }

        if (isContact) {
            int count1 = manager.panHandler.countTouchesOn(view);
            boolean hasInk1 = hasType(HandlerType.TypeHandwriting);

            if (hasInk0 || hasInk1) {
                // latest released contact, searching from the end
                TouchContact[] contacts = manager.panHandler.touchArray;
                TouchContact c = null;
                if (contacts != null) {
                    for (int i = contacts.length - 1; i >= 0; i--) {
                        if (contacts[i].released) {
                            c = contacts[i];
                            break;
                        }
                    }
                }
                // Refresh when no released contact exists, when its view is a page of the layout,
                // when exactly one touch was on the view before, or when none is after.
                if (c == null || manager.pageView.pageLayout.pages.contains(c.view) || count0 == 1 || count1 == 0)
                    manager.pageView.updateUi();
            }
        }
    }

    /**
     * Sets the matrix, inverse, view and builder that addPoints and updateDirty use.
     */
    public void start(int motionType, float x, float y, long time, PageView2 page, Matrix pageMatrix) {
        matrix.set(pageMatrix);
        matrix.invert(inverse);
        toolType = ToolType.getToolTypeForMotionType(motionType);

        startPos.set(x, y);
        pos.set(x, y);
        bounds.set(x, y, x, y);
        downPoint[0] = x;
        downPoint[1] = y;
        mappedPos[0] = x;
        mappedPos[1] = y;
        matrix.mapPoints(downPoint);
        downTime = time;
        lastTime = time;
        state = TouchContact.BEGAN;
        view = page;
        pageCoord = dispatcher.manager.pageView.getPenSettings();

        ((View) dispatcher.manager.pageView.host).getLocationOnScreen(screenOrigin);
        screenOrigin[0] += pos.x;
        screenOrigin[1] += pos.y;

        float width = dispatcher.manager.pageView.getPenWidth(pageCoord);
        // The builder's third argument is true for any non-stylus tool.
        builder = new StrokeBuilder(pageCoord, width, !isStylus(), dispatcher.manager.pageView.getPageScale());
        builder.press(downPoint[0], downPoint[1], downTime);
        // A 0.1 square keeps dirtyRect set from the first sample on.
        dirtyRect.set(startPos.x, startPos.y, startPos.x + 0.1f, startPos.y + 0.1f);
        notifyHandlers();
    }

}
