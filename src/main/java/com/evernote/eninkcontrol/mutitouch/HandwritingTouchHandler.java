package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageView2;
import com.evernote.eninkcontrol.pageview.StrokeBuilder;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Keeps recent pen contacts in time order, drops nearby small marks when a large contact or
 * distant follow-up arrives, and runs shape recognition on the newest contact after it has been
 * idle for 500 ms.
 */
public class HandwritingTouchHandler extends TouchHandler
{
    /**
     * Ordered oldest to newest; changes go through updateTouchArray so touchArray mirrors it.
     */
    ArrayList<TouchContact> pendingTouches = new ArrayList<TouchContact>();

    /**
     * Snapshot of pendingTouches that readers use without locking; null, never an empty array,
     * when there are no touches.
     */
    TouchContact[] touchArray = null;

    PUPointF tempPoint = new PUPointF();

    /**
     * Scratch buffers shared by snapPoint and commit, so they are only usable from one thread at a
     * time.
     */
    float[] mapBuffer = new float[] {0, 0};
    float[] rectBuffer = new float[] {0, 0, 0, 0};
    /**
     * The maximum distance between touches that could conceivably belong to
     * the same stroke.
     */
    private float proximityThreshold = 20;

    /**
     * The field values here are replaced by millimetre-scaled values in the constructor.
     */
    private float maxSpanDistance = 35;

    /**
     * Threshold for identifying touch-generated strokes
     */
    private float sizeThreshold = 10;

    private float smallSizeThreshold = 8;

    private float largeSizeThreshold = 20;

    private float speedThreshold = 25;


    private boolean enabled = false;

    /**
     * One delayed recognition attempt for a single contact; only the instance held in pendingTask
     * may act.
     */
    class RecognitionTask implements Runnable
    {
        TouchContact touch;

        public RecognitionTask(TouchContact touch, boolean skipUpdate)
        {
            this.touch = touch;
            this.skipUpdate = skipUpdate;
        }

        /**
         * Converts a global point into the recognition task's local space, asks the page for a
         * nearby point, and writes the match back in global coordinates. It returns the page's
         * result, where 0 means no match; screenPoint is left unchanged in that case.
         */
        private int snapPoint(float gx, float gy, float radius, int scale, float[] screenPoint)
        {
            mapBuffer[0] = gx;
            mapBuffer[1] = gy;

            // Map the point into the space local to the text
            inverseMatrix.mapPoints(mapBuffer);

            // Find the nearest point on the page
            Document2 page = touch.view.page;
            int success = page.findNearestPoint(mapBuffer[0], mapBuffer[1], radius, scale, screenPoint);

            if (success != 0)
            {
                // Remap the point back into the global space
                mapBuffer[0] = screenPoint[0];
                mapBuffer[1] = screenPoint[1];
                forwardMatrix.mapPoints(mapBuffer);

                // Now pass back the transformed points back
                // through the referenced array
                screenPoint[0] = mapBuffer[0];
                screenPoint[1] = mapBuffer[1];
            }
            return success;
        }

        /**
         * Runs after a set amount of time. If the contact is still running,
         * this method will perform segmentation and display a preview.
         */
        @Override
        public void run()
        {
            // A task that was superseded or cancelled can still be dispatched once, so it drops
            // out here.
            if (this != pendingTask)
            {
                return;
            }

            TouchContact[] ta = touchArray;

            if (ta == null)
            {
                return;
            }

            int count = ta.length;

            if (count > 0)
            {
                // Recognition only runs while its contact is still the newest one.
                TouchContact t = ta[count - 1];

                if (t == touch && !touch.isWithinTapSlop(3))
                {
                    // This is the most recent touch in progress and has been
                    // around long enough not to be a tap, so perform segmentation

                    StrokeBuilder sb = touch.builder;

                    Stroke stroke = null;

                    if (sb != null)
                    {
                        // Close the builder and get the path
                        sb.close();
                        stroke = sb.toShape();
                    }

                    // stroke stays null when the contact has no builder, so there is nothing to
                    // recognize.
                    if (stroke == null)
                    {
                        return;
                    }

                    float[] vertices = stroke.getVertices();

                    if (vertices == null)
                    {
                        // Something's wrong
                        return;
                    }

                    // Create a transform for stroke normalization
                    Matrix matrix = new Matrix();
                    RectF bounds = stroke.getBounds();

                    float size = 256;
                    // Moves the bounds' top-left corner to (256, 256) before scaling. Because the
                    // scale is applied after the translation, that corner ends up at 64, 128 or
                    // 512 when the stroke is scaled.
                    matrix.preTranslate(size - bounds.left, size - bounds.top);

                    // Brings large strokes down and small ones up toward a similar size. For
                    // example, a 700 px face is halved, and an 80 px face is doubled.
                    float face = Math.max(bounds.width(), bounds.height());

                    if (face > 1200)
                    {
                        matrix.postScale(0.25f, 0.25f);
                    }
                    else if (face > 600)
                    {
                        matrix.postScale(0.5f, 0.5f);
                    }
                    else if (face < 100)
                    {
                        matrix.postScale(2f, 2f);
                    }
                    // Apply the matrix

                    if (!matrix.isIdentity())
                    {
                        matrix.mapPoints(vertices);
                    }

                    int length = vertices.length;
                    final int[] points = new int[length + 2];

                    for (int i = 0; i < length; i++)
                    {
                        // Rounds to the nearest integer, assuming the values are non-negative.
                        points[i] = (int)(vertices[i] + .5f);
                    }

                    // The last 2 points are -1 to terminate the array

                    points[length] = -1;
                    // A -1,-1 pair marks the end of the list passed to queryShape.
                    points[length + 1] = -1;

                    manager.pageView.renderQueue.reset();
                    // Test the vertices
                    int[] shapeData = manager.pageView.renderQueue.recognize(points);

                    if (shapeData != null)
                    {
                        int newMode = 0;

                        // Maps each recognizer shape code to a page preview mode. Unknown codes
                        // keep mode 0, which callers read as "no preview".
                        switch (shapeData[0])
                        {
                            case 1:
                                newMode = 6;
                                break;
                            case 2:
                                newMode = 1;
                                break;
                            case 3:

                                if (shapeData[1] == 3)
                                {
                                    newMode = 2;
                                }
                                else
                                {
                                    newMode = 3;
                                }

                                break;
                            case 4:
                            case 5:
                                newMode = 4;
                                break;
                            case 6:
                                newMode = 5;
                                break;
                        }

                        mode = newMode;
                        forwardMatrix = matrix;
                        inverseMatrix = new Matrix();
                        // The inverse is needed later to map snapped shape coordinates back to
                        // page space.
                        forwardMatrix.invert(inverseMatrix);

                        this.shapeData = shapeData;

                        if (!skipUpdate)
                        {
                            manager.pageView.postPageUpdate(mode, touch.bounds, touch.pos);
                        }
                    }
                }
            }
        }

        int mode = 0;

        Matrix forwardMatrix = null;
        Matrix inverseMatrix = null;

        int[] shapeData = null;

        boolean skipUpdate = false;

        /**
         * Forces the transformer to commit its changes to the document.
         */
        public boolean commit()
        {
            TouchContact[] ta = touchArray;

            if (ta == null)
            {
                return false;
            }

            int count = ta.length;

            // Commits only if this task's contact is still the newest one.
            if (count > 0 && ta[count - 1] == touch)
            {
                // Remove this stroke.
                removeTouchesBefore(-1);

                if (shapeData != null)
                {
                    Stroke original = touch.shape;
                    Stroke s = (Stroke)InkElement.toSelectable(original);

                    PageView2 pageView = touch.view;

                    // Snap the text or shape
                    if (shapeData != null && shapeData.length >= 3)
                    {
                        float deltaX;
                        float deltaY;
                        float radius;

                        switch (shapeData[0])
                        {
                            case 3:
                                // Snap the control point

                                deltaX = shapeData[2];
                                deltaY = shapeData[3];

                                float[] pt = new float[] {0,0,0};

                                radius = manager.pageView.config.snapRadius * 2;

                                // The radius is twice the configured snap radius. Passing a
                                // three-element buffer is enough because only its first two slots
                                // are read back.
                                if (snapPoint(deltaX, deltaY, radius, 255, pt) != 0)
                                {
                                    deltaX = pt[0] - deltaX;
                                    deltaY = pt[1] - deltaY;

                                    shapeData[2] += deltaX;
                                    shapeData[3] += deltaY;
                                }

                                break;
                            case 2:

                                if (shapeData[1] == 10)
                                {
                                    // Recenter on the click center
                                    deltaX = (shapeData[2] + shapeData[6]) / 2f;
                                    deltaY = (shapeData[3] + shapeData[7]) / 2f;


                                    pt = new float[] {0, 0, 0};

                                    radius = manager.pageView.config.snapRadius * 2;
                                    // Now get the point

                                    if (snapPoint(deltaX, deltaY, radius, 255, pt) != 0)
                                    {
                                        deltaX = pt[0] - deltaX;
                                        deltaY = pt[1] - deltaY;

                                        shapeData[2] += deltaX;
                                        shapeData[4] += deltaX;
                                        shapeData[6] += deltaX;
                                        shapeData[8] += deltaX;
                                        shapeData[10] += deltaX;

                                        shapeData[3] += deltaY;
                                        shapeData[5] += deltaY;
                                        shapeData[7] += deltaY;
                                        shapeData[9] += deltaY;
                                        shapeData[11] += deltaY;
                                    }
                                }

                                break;
                            case 4:
                            case 6:

                                if (shapeData[1] >= 4)
                                {
                                    // Attempt to snap left and right side
                                    pt = new float[] {0, 0, 0};
                                    // Map the radius into the touch's local space
                                    radius = manager.pageView.config.snapRadius * 2;
                                    // Unlike the other cases, the radius here is first mapped
                                    // through the touch transform.
                                    radius = touch.matrix.mapRadius(radius);
                                    if (snapPoint(shapeData[2], shapeData[3], radius, 255, pt) != 0)
                                    {
                                        shapeData[2] = (int)(pt[0] + .5f);
                                        shapeData[3] = (int)(pt[1] + .5f);
                                    }

                                    pt = new float[] {0, 0, 0};
                                    if (snapPoint(shapeData[4], shapeData[5], radius, 255, pt) != 0)
                                    {
                                        shapeData[4] = (int)(pt[0] + .5f);
                                        shapeData[5] = (int)(pt[1] + .5f);
                                    }
                                }

                                break;
                        }
                    }

                    // Nothing is written to the page unless the transform succeeds; otherwise the
                    // page is left as it is.
                    if (s.applyTransform(shapeData, inverseMatrix))
                    {
                        PageController manager = HandwritingTouchHandler.this.manager.pageView;

                        boolean succeeded = false;
                        manager.getClass();
                        pageView.lockWrite();

                        try
                        {
                            Stroke oldElement = original;
                            Stroke newElement = s;

                            Document2 page = pageView.page;

                            page.isSaved();
                            // Saving before the replace lets the close in the else branch act as a
                            // rollback.
                            page.save();

                            // Do the replacement first, then queue up
                            // invalidation

                            if (page.replaceElement(oldElement, newElement))
                            {
                                pageView.refresh(0L);
                                pageView.rebuildRegions();
                                succeeded = true;
                            }
                            else
                            {
                                // Rollback
                                page.close();
                            }

                        }
                        finally
                        {
                            // The lock is released even if replacement throws.
                            pageView.unlockWrite();
                        }


                        // Queue up for invalidation

                        if (succeeded == true)
                        {
                            // Now update clipping in the view
                            PURectF absRect1 = new PURectF(s.getBounds());
                            absRect1.union(original.getBounds());

                            // Handle line widths
                            float width = -s.getWidth();
                            absRect1.inset(width, width);
                            pageView.rebuildRegions();
                            pageView.addDirtyRect(absRect1);

                            // Convert back to pre-pan/zoom coordinates
                            absRect1.transform(manager.getPageInverseMatrix(touch.view), rectBuffer);
                            manager.invalidateRect(absRect1);

                            // Notify the host of the recognized shape type
                            manager.host.onShapeCommitted(shapeData[0]);

                            return true;
                        }
                    }

                }
            }

            return false;
        }
    }

    private RecognitionTask pendingTask = null;

    private Handler handler;

    /**
     * Posts a 500 ms recognition for the newest contact. The delay restarts only when a different
     * contact becomes the newest, and contacts typed as clicks are never scheduled.
     */
    private void scheduleTap(boolean skipUpdate)
    {
        if (!this.enabled)
        {
            return;
        }
        // Find the most recent contact, if there is one
        TouchContact[] ta = touchArray;

        if (ta == null)
        {
            return;
        }

        int count = ta.length;

        if (count > 0)
        {
            // Reject text that starts within a half second of when another stroke ends
            if (count >= 2 && ta[count - 1].downTime - ta[count - 2].lastTime <= 500)
            {
                cancelPending();
            }
            else
            {
                TouchContact t = ta[count - 1];

                if (this.enabled == false)
                {
                    return;
                }

                // Wait to see if the scribble has ended. Reset the timer when we add another stroke.
                if (pendingTask == null || pendingTask.touch != t)
                {
                    if (!t.hasType(HandlerType.TypeClick))
                    {
                        cancelPending();

                        pendingTask = new RecognitionTask(t, skipUpdate);
                        handler.postDelayed(pendingTask, 500);
                    }
                }
            }
        }
    }

    /**
     * Override to react to various touch conditions. Generally, this is where
     * any recognition work should be done.
     *
     * @param touch The contact to process
     */
    void handle(TouchContact touch)
    {
        switch (touch.state)
        {
            // Activation type 2 means a new contact. Depending on time, size and distance it is
            // added, ignored, or replaces the previous small marks.
            case TouchContact.BEGAN:
            {
                // Decide whether the new touch joins the pending strokes
                TouchContact pending = null;

                synchronized (this)
                {
                    if (pendingTouches.size() > 0)
                    {
                        pending = pendingTouches.get(pendingTouches.size() - 1);
                    }
                }

                if (pending == null)
                {
                    // Simply add the contact
                    addTouch(touch);
                }
                else
                {
                    // Gap between the start of this touch and the end of the pending one
                    int gap = (int)(touch.downTime - pending.lastTime);

                    if (touch.isStylus())
                    {
                        // Definitely add the contact
                        addTouch(touch);

                        // Punch out any nearby small contacts
                        if (!pending.isStylus() && touch.lastTime - pending.lastTime < 2000)
                        {
                            // Remove all touches that are too close
                            removeTouchAndNeighbors(pending);
                        }
                    }
                    else if (pending.isStylus() && touch.lastTime - pending.lastTime < 2000)
                    {
                        // Ignore this touch altogether---it's too close to a large event
                    }
                    else
                    {
                        if (!touch.isWithinTime(pending))
                        {
                            // This touch cannot be considered part of the same stroke
                            // as the pending touch
                            addTouch(touch);
                        }
                        else
                        {
                            float gapDistance = pending.distanceBetween(touch, tempPoint);

                            // Compares against a finished pending touch. Small pending marks are
                            // replaced when the gap is wide or the mark is tiny.
                            if (!pending.isActive())
                            {
                                if (gapDistance > 0)
                                {
                                    float boundWidth =
                                        (float)Math.hypot(
                                            pending.bounds.width(),
                                            pending.bounds.height());

                                    if (boundWidth < largeSizeThreshold)
                                    {
                                        if (gapDistance > speedThreshold || boundWidth < smallSizeThreshold)
                                        {
                                            addTouch(touch);

                                            // It's in the proximity, now merge
                                            if (pending.distanceToBounds(touch.pos) > maxSpanDistance)
                                            {
                                                removeTouchAndNeighbors(pending);
                                            }
                                            else
                                            {
                                                removeTouch(pending);
                                            }
                                        }
                                        else
                                        {
                                            // Reject the touch---it may have
                                            // accidentally merged into another
                                            // touch, or it's just not focused
                                        }
                                    }
                                }
                                else
                                {
                                    // Ignore this touch---it's probably an
                                    // errant mark
                                }
                            }
                            else if (gap < 50 && Math.abs(gapDistance) > TouchDispatcher.pxPerFiftyMm / 2)
                            {
                                if (gapDistance > 0)
                                {
                                    addTouch(touch);
                                    removeTouchAndNeighbors(pending);
                                }
                            }
                            else
                            {
                                // Try to find and merge strokes that are close in time
                                // and space even if the end is still active.

                                if (pending.distanceToBounds(touch.pos) > maxSpanDistance / 2 && Math.abs(gapDistance) > TouchDispatcher.pxPerFiftyMm)
                                {
                                    if (!(gapDistance > 0))
                                    {
                                        // Leaves the switch without adding the touch.
                                        break;
                                    }

                                    float boundWidth =
                                        (float)Math.hypot(
                                            pending.bounds.width(),
                                            pending.bounds.height());

                                    if (boundWidth < smallSizeThreshold)
                                    {
                                        addTouch(touch);
                                        removeTouchAndNeighbors(pending);
                                        break;
                                    }
                                }
                                // Did not find a good candidate, so kill off start of any previous scribble.
                                cancelPending();
                                // Add the pen down event at the end
                                addTouch(touch);
                            }
                        }
                    }
                }
                break;
            }

            // Activation type 4: recognition is scheduled only for the newest contact owned by
            // this handler.
            case TouchContact.ENDED:
            {
                if (touch.hasType(type))
                {
                    if (!enabled)
                    {
                        return;
                    }

                    // Schedule recognition when this is the most recent touch

                    TouchContact[] ta = touchArray;

                    if (ta == null)
                    {
                        return;
                    }

                    int length = ta.length;
                    if (length > 0 && ta[length - 1] == touch)
                    {
                        scheduleTap(false);
                    }
                }

                break;
            }

            // Activation type 5: another handler has claimed the touch. Pending recognition is
            // cancelled only when the new owner is zoom.
            case TouchContact.CLAIMED:
            {
                // The touch may have been taken over by another handler
                if (!touch.hasType(type))
                {
                    return;
                }

                TouchHandler owner = touch.owner;

                if (owner != this)
                {
                    if (owner.type == HandlerType.TypeZoom)
                    {
                        cancelPending();
                    }

                    removeTouch(touch);
                    scheduleTap(true);
                }
            }
        }
    }

    /**
     * Cancels any pending recognition operations, if they have started.
     *
     * @return true if a pending operation was canceled.
     */
    public boolean cancelPending()
    {
        if (!enabled)
        {
            return false;
        }
        // Cancel the current segmentation
        RecognitionTask task = pendingTask;
        // Clearing the field first means a task that is already queued exits through its
        // pendingTask check.
        pendingTask = null;

        if (task != null)
        {
            // If we can cancel successfully, clear the preview
            // and render the actual contact

            handler.removeCallbacks(task);

            // A nonzero mode means a preview was posted, so it is reset.
            if (task.mode != 0)
            {
                manager.pageView.postPageUpdate(0, null, null);
            }

            return true;
        }

        return false;
    }

    /**
     * Performs any pending recognition operations, if they have started.
     *
     * @return true if a pending operation was completed.
     */
    public boolean commitPending()
    {
        if (!enabled)
        {
            return false;
        }

        boolean result = false;

        // Cancel the current segmentation
        RecognitionTask task = pendingTask;
        pendingTask = null;

        if (task != null)
        {
            // If we can cancel successfully, clear the preview
            // and render the actual contact

            handler.removeCallbacks(task);

            // Only a task that produced a preview (nonzero mode) can be committed.
            if (task.mode != 0)
            {
                manager.pageView.postPageUpdate(0, null, null);

                result = task.commit();
            }
        }

        return result;
    }

    public HandwritingTouchHandler(TouchManager manager)
    {
        super(manager, HandlerType.TypeHandwriting);

        Objects.requireNonNull(manager.pageView.config);

        this.enabled = true;

        // Thresholds scale with screen density, so they stay the same physical size in
        // millimetres.
        float localPxiPerMM = TouchDispatcher.pxPerMm;

        // The maximum distance between touches that could conceivably belong to the same stroke
        proximityThreshold = 15 * localPxiPerMM;

        // Threshold for identifying touch-generated strokes
        sizeThreshold = 10 * localPxiPerMM;
        smallSizeThreshold = 8 * localPxiPerMM;
        largeSizeThreshold = 20 * localPxiPerMM;

        speedThreshold = 25 * localPxiPerMM;

        maxSpanDistance = 40 * localPxiPerMM;
        // Created on the constructing thread's looper, which is where recognition tasks will run.
        handler = new Handler();
    }

    /**
     * Removes all touch contacts in the buffer that were acquired before the
     * specified time, and have not yet been handled.
     *
     * @param time The raw time of the last software-handled touch event.
     */
    synchronized void removeTouchesBefore(long time)
    {
        // A time of zero or less means "remove everything".
        if (time <= 0)
        {
            time = Long.MAX_VALUE;
        }

        while (pendingTouches.size() > 0)
        {
            TouchContact tp = pendingTouches.get(0);

            // Stops at the first newer touch. This relies on pendingTouches being kept in time
            // order.
            if (tp.lastTime > time)
            {
                break;
            }

            pendingTouches.remove(tp);

            if (tp.isActive())
            {
                tp.finalizeShape();
            }

            tp.closeStroke();
        }

        updateTouchArray(true);
    }

    /**
     * Counts the active pending touches on the given view.
     */
    public int countTouchesOn(PageView2 pageView)
    {
        int result = 0;
        TouchContact[] ta = touchArray;

        if (ta != null)
        {
            for (TouchContact t : ta)
            {
                if (t.view == pageView && t.isActive())
                {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * Returns the transformer mode for a pending recognition attempt (if any).
     *
     * @return The transformer mode.
     */
    public int getPendingMode()
    {
        RecognitionTask task = pendingTask;
        return task != null ? task.mode : 0;
    }

    /**
     * Overridable method called when a touch contact is added to the touch buffer.
     *
     * @param touch The contact
     */
    void addTouch(TouchContact touch)
    {
        synchronized (this)
        {
            pendingTouches.add(touch);

            synchronized (this)
            {
                updateTouchArray(false);
            }

            touch.setFlag(type._typevalue, true);
        }
    }

    /**
     * Overridable method called when a touch contact is removed from the touch buffer.
     *
     * @param touch The contact
     */
    void removeTouch(TouchContact touch)
    {
        // Unlike addTouch, this method is not synchronized.
        if (pendingTouches.remove(touch))
        {
            updateTouchArray(true);
        }

        touch.setFlag(type._typevalue, false);
        touch.closeStroke();
    }

    /**
     * Removes a single touch from the touch buffer, plus all touches that are
     * considered its neighbors in terms of time and space.
     *
     * @param startTouch The most recent touch, which should be removed
     */
    void removeTouchAndNeighbors(TouchContact startTouch)
    {
        // Remove all touches that are too close

        for (int i = pendingTouches.size() - 1; i >= 0; i--)
        {
            if (pendingTouches.get(i) == startTouch)
            {
                pendingTouches.remove(i);
                startTouch.setFlag(type._typevalue, false);
                startTouch.closeStroke();

                // Walks back from the removed touch, chaining through small contacts each within
                // proximityThreshold of the last one removed. It stops at the first large, far or
                // big contact.
                TouchContact last = startTouch;
                // Eliminate previous contacts
                i--;

                while (i >= 0)
                {
                    TouchContact t = pendingTouches.get(i);

                    if (t.isStylus())
                    {
                        break;
                    }

                    if (t.distanceToBounds(last.pos.x, last.pos.y) <= proximityThreshold)
                    {
                        double dimension = Math.hypot(t.bounds.width(), t.bounds.height());

                        if (dimension < sizeThreshold)
                        {
                            pendingTouches.remove(i);
                            t.setFlag(type._typevalue, false);
                            t.closeStroke();
                            last = t;
                            i--;
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }

                updateTouchArray(true);
                break;
            }
        }
    }

    /**
     * Updates the indexed touch contact array and inform the controller so it can choose to invalidate.
     */
    synchronized void updateTouchArray(boolean desActivation)
    {
        if (pendingTouches.isEmpty())
        {
            touchArray = null;

            if (desActivation)
            {
                // Schedule the invalidation
                manager.pageView.invalidateRect(null);
            }
        }
        else
        {
            // A fresh array is built so that earlier snapshots held by readers are never mutated.
            touchArray = pendingTouches.toArray(new TouchContact[pendingTouches.size()]);
        }
    }
}
