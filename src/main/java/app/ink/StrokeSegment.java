/*
 * Buffers incoming pen points as packed ints and, while shape detection is on, checks each
 * finished stroke for a closed loop drawn over the earlier strokes. appendPoints copies points in,
 * grows the array as needed, keeps overall bounds, and at each pen-up marker either flags a
 * recognized shape, which stops further detection, or merges the stroke's bounds into the history
 * for the next test. The return value's sign tells callers whether the buffer currently ends on a
 * pen up.
 */
package app.ink;

import android.graphics.Rect;
import android.os.SystemClock;

public class StrokeSegment {
    public int []    points; // four ints per point; an x of Integer.MIN_VALUE marks a pen up
    public int       count; // number of points in the buffer
    boolean          penUp; // true after a pen up marker, false after a point
    public int       strokeCount; // number of pen up markers seen
    boolean enabled; // shape detection is active
    boolean recognized; //set to true if recognized shape is found
    public Rect      strokeBounds; // bounds of all points in the buffer

    /**
     * currentBounds covers the points of the stroke since the last pen up; previousBounds is the
     * union of earlier strokes that were not recognized as shapes.
     */
    private Rect currentBounds, previousBounds;
    /**
     * Index into points of the current stroke's first point, or -1 when no point has arrived since
     * the last pen up.
     */
    private int anchorIndex;
    
    StrokeSegment( boolean enableShapeDetection ) {
        recognized = false;
        enabled = enableShapeDetection;
        count = 0;
        // 1024 ints hold 256 points before the first growth.
        points = new int[1024];
        penUp = false;
        strokeCount = 0;
        anchorIndex = -1;
        currentBounds = new Rect();
        previousBounds = new Rect();
        strokeBounds = new android.graphics.Rect();
        strokeBounds.setEmpty();
    }

   
    /**
     * Returns strokeCount when the last appended entry is a pen-up marker and -strokeCount
     * otherwise; with no markers yet the result is 0 either way.
     */
    public int appendPoints (int[] newPoints, int pointCount) {
        //watch buffer size
        if ((count + pointCount) * 4 > points.length) {
            //make a larger array and copy the old elements over
            int newSize = count + pointCount + 1024;
            int grownPoints[] = new int[newSize * 4];
            // oldSize is always equal to count here, so every existing point is kept.
            int oldSize = Math.min(newSize, count);
            for (int i = 0; i < oldSize * 4; i++)
                grownPoints[i] = points[i];

            count = oldSize;
            points = grownPoints; 
        } 
        
        int ptarray = pointCount * 4;
        // p walks the input ints and pn the matching write position, so pn / 4 is the point index
        // in the buffer.
        for( int p=0,pn=count*4; p<ptarray; p++,pn++ ) {
            if ((p % 4) == 0) { // X coordinate
                if (newPoints[p] == Integer.MIN_VALUE) {
                    strokeCount++;
                    penUp = true;
                    
                    if (enabled) {
                        boolean isShape = false;
                        // anchorIndex must exceed 0, so a stroke starting at the very beginning of
                        // the buffer is never tested, and earlier strokes must have left bounds to
                        // compare against.
                        if (anchorIndex > 0
                                && !currentBounds.isEmpty()
                                && !previousBounds.isEmpty()) {
                            
                            Rect intersection = new Rect();
                            if (intersection.setIntersect(previousBounds, currentBounds)) {
                                // The overlap of the old and current bounds must cover at least
                                // two thirds of the old bounds' area.
                                if (intersection.width() * 3 * intersection.height()
                                        >= previousBounds.width() * 2 * previousBounds.height()) {
                                    
                                    // the stroke overlaps the earlier strokes enough
                                    
                                    if (points[anchorIndex] != Integer.MIN_VALUE) {
                                        int minX = points[anchorIndex];
                                        int maxX = points[anchorIndex];
                                        int minY = points[anchorIndex + 1];
                                        int maxY = points[anchorIndex + 1];
                                         
                                        int prevX = points[anchorIndex];
                                        int prevY = points[anchorIndex + 1];
                                        int cx = 0;
                                        int cy = 0;
                                        long area = 0L;
                                        boolean interrupted = false;
                                        // Scans the current stroke up to the write position,
                                        // summing absolute x and y travel into cx and cy and the
                                        // shoelace sum into area; a pen-up marker inside the
                                        // stroke aborts the test.
                                        for (int p2 = anchorIndex + 4; p2 < pn; p2 += 4) {
                                            int newX = points[p2];
                                            int newY = points[p2 + 1];
                                            
                                            if (newX == Integer.MIN_VALUE) {
                                                interrupted = true;
                                                break;
                                            }
                                            
                                            area -= ((long) newY + prevY) * (newX - prevX);
                                            cx += Math.abs(prevX - newX);
                                            cy += Math.abs(prevY - newY);
                                            
                                            prevX = newX;
                                            prevY = newY;
                                            
                                            if (newX < minX) minX = newX;
                                            else if (newX > maxX) maxX = newX;
                                            
                                            if (newY < minY) minY = newY;
                                            else if (newY > maxY) maxY = newY;
                                        }
                                        
                                        int width = maxX - minX;
                                        int height = maxY - minY;
                                        
                                        if (!interrupted && width >= 5 && height >= 5) {
                                            // close the polygon back to the anchor point
                                            area += ((long) prevY + points[anchorIndex + 1]) * (prevX - points[anchorIndex]);
                                            if (area > 0) area /= 2;
                                            else area = -area / 2;
    
                                            // A shape needs x and y travel each more than 1.8
                                            // times the width and height, and an enclosed area
                                            // more than a third of the bounding box; that square
                                            // gives cx = cy = 20 so 90 < 100 holds, and 100 < 300
                                            // holds.
                                            isShape = width * 9 < cx * 5
                                                    && height * 9 < cy * 5
                                                    && width * height < area * 3;
                                        }
                                    }
                                }
                            }
                        }
                        if (isShape) {
                            // Once a shape is found, detection stops and the stroke's bounds and
                            // anchor stay as they were.
                            enabled = false;
                            recognized = true;
                        } else {
                            if (previousBounds.isEmpty())
                                previousBounds.set(currentBounds);
                            else if (!currentBounds.isEmpty())
                                previousBounds.union(currentBounds);
                            
                            currentBounds.setEmpty();
                            anchorIndex = -1;
                        }
                    }
                } else {
                    if (enabled) {
                        if (anchorIndex < 0) {
                            // The first point after a pen up becomes the anchor and seeds the
                            // current stroke's bounds.
                            anchorIndex = pn;
                            currentBounds.set(newPoints[p], newPoints[p + 1],
                                    newPoints[p], newPoints[p + 1]);
                            
                        } else
                            currentBounds.union(newPoints[p], newPoints[p + 1]);
                    }
                        
                    penUp = false;
                    // The first point in the buffer resets the overall bounds; later points extend
                    // them.
                    if (pn == 0) {
                        SystemClock.uptimeMillis();
                        strokeBounds.set(newPoints[p], newPoints[p + 1],
                                newPoints[p], newPoints[p + 1]);
                    } else {
                        strokeBounds.union(newPoints[p], newPoints[p + 1]);
                    }
                }
            }
            // Every int, markers included, is copied in the same order it arrived.
            points[pn] = newPoints[p];
        }
        count += pointCount;
        return (penUp) ? strokeCount : -strokeCount;
    }
}
