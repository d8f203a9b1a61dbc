package app.ink;

import com.evernote.eninkcontrol.model.IntPoint;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PathSegment;
import com.evernote.eninkcontrol.pageview.InkStrokeCollector;
import com.evernote.eninkcontrol.pageview.PageController;
import logging.Logger2;
import java.util.ArrayList;
import java.util.Objects;

// Converts input points to PathSegment objects and hands them to the stroke collector.

public class PointStrokeBuilder implements StrokeSource {
    /**
     * lastPoint and lastWidth hold the previous point. pointCount counts points in the current
     * stroke.
     */
    float lastWidth;
    PUPointF lastPoint = new PUPointF();
    int pointCount;
    float baseWidth;
    IntPoint strokeStyle;
    
    StrokeSink consumer; 

    public PointStrokeBuilder( PageController controller, StrokeSink lineCollector, IntPoint style, float size ) {
        consumer = lineCollector;
        baseWidth = size;
        strokeStyle = style;
    }
    @Override
    public void reset () {
        pointCount = 0;
        // Fails at reset rather than later if no consumer was given.
        Objects.requireNonNull(consumer);
    }

    @Override
    public void finishStroke () {
        // One point becomes a dot, drawn as a moveTo and a lineTo at the same place. More points
        // end with a line to the last point. No points sends only onFinish. consumer must be an
        // InkStrokeCollector, or the casts throw.
        ArrayList<PathSegment> points = new ArrayList<PathSegment>();
        if (pointCount == 1) {
            // single point: a moveTo and a lineTo at the same place
            points.add( PathSegment.moveToPoint( lastPoint, lastWidth, 0 ) );
            points.add( PathSegment.lineToPoint( lastPoint, lastWidth, 0 ) );
        }
        else if (pointCount > 1) {
            points.add( PathSegment.lineToPoint( lastPoint, lastWidth, 0 ) );
        }
        if (!points.isEmpty()) {
        	((InkStrokeCollector)consumer).addPoints(points);
        }
        // Cleared before onFinish, so the next stroke starts from its first point.
        pointCount = 0;
        ((InkStrokeCollector)consumer).onFinish(this);
    }

    /**
     *   Adds a point to the stroke. The width shrinks from the style's
     *   maximum towards its minimum as the given value grows.
     */
    @Override
    public void addPoint (float x, float y, double timestamp) {
        final ArrayList<PathSegment> points = new ArrayList<PathSegment>();
        final double MB3_FADETIME = (strokeStyle.row == 0)? 38.0 : 80;
        // Row 0 example: a timestamp of 361 gives sqrt 19, a ratio of 0.5, and a width halfway
        // between max and min. At 1444 or more, the width reaches the minimum. A negative
        // timestamp gives NaN.
        double timeRatio = Math.min( Math.sqrt(timestamp) / MB3_FADETIME, 1);
        double minWidth;
        double maxWidth;

        // Needs at least eight entries: pairs for rows 0 to 2, and entries 6 and 7 for any other
        // row.
        float [] widths = PageController.penPattern;
        int row = strokeStyle.row;
        switch (row) {
        case 0: minWidth = widths[0] * baseWidth; maxWidth = widths[1] * baseWidth; break;
        case 1: minWidth = widths[2] * baseWidth; maxWidth = widths[3] * baseWidth; break;
        case 2: minWidth = widths[4] * baseWidth; maxWidth = widths[5] * baseWidth; break;
        default: 
            Logger2.warn("============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
            minWidth = widths[6] * baseWidth; maxWidth = widths[7] * baseWidth; break;
        }
        double requestedWidth = maxWidth - (maxWidth - minWidth) * timeRatio;
        float newWidth = (float) minWidth;
        // NaN fails this self-comparison, which leaves the minimum width.
        if (requestedWidth == requestedWidth) { // not NaN
            newWidth = (float)requestedWidth;
        }

        
        
        // The first point only notifies the consumer. Drawing starts with the second point.
        if (pointCount == 0) {
        	((InkStrokeCollector)consumer).onPause(this);
        }
        else {
            // Each point after the first adds a segment that ends at the midpoint
            // between the previous point and the new one.
            PUPointF midPoint = PUPointF.lerp(lastPoint.x, lastPoint.y, x, y, 0.5);
            float midWidth;
            if (pointCount == 1) {
                midWidth = newWidth;
            }
            else {
                midWidth = (lastWidth + newWidth) / 2.0f;
            }
            // The opening segment is narrowed to four fifths, so a width of 10 becomes 8.
            if (pointCount == 1) {
                // first point: draw a line up to the midpoint
                midWidth = midWidth * 4 / 5;
                PathSegment cmdPt1 = PathSegment.moveToPoint( lastPoint, midWidth, 0 );
                PathSegment cmdPt2 = PathSegment.lineToPoint( midPoint, midWidth, 0 );
                points.add(cmdPt1);
                points.add(cmdPt2);				
            }
            else if (pointCount == 2) {
                // second point: curve with the previous point as control
                PathSegment cmdPt = PathSegment.curveToWithControls( midPoint, lastPoint, midWidth, 0 );
                points.add(cmdPt);
            }
            else {
                // after that: segment of type 4 to the midpoint
                PathSegment cmdCtrl = new PathSegment( 4, midPoint, null, midWidth, 0 );
                points.add(cmdCtrl);
            }
        }

        // store state and hand over the new segments
        lastPoint.set( x, y );
        // Overwritten only after the midpoint and midWidth have read the previous values.
        lastWidth = newWidth;
        pointCount++;
        ((InkStrokeCollector)consumer).addPoints(points);
    }
   public void setStrokeStyle(IntPoint style) {
        strokeStyle = style;
    }

}
