/*
 * Turns pen samples into width-varying points on a PointillizerTarget. addSample derives a width
 * from velocity and emits points midway between consecutive samples. finish completes the stroke
 * and resets the sample count so the instance can be reused.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.graphics.PointF;

import com.evernote.eninkcontrol.model.IntPoint;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.pageview.PageController;

import logging.Logger2;

import java.util.ArrayList;

public class Pointillizer {
    IntPoint widthClass;
    int count;
    PUPointF lastPoint = new PUPointF();
    float lastSize;
    PointillizerTarget target;
    float widthScale;


    public Pointillizer(PointillizerTarget target, IntPoint widthClass, float widthScale) {
        this.target = target;
        this.widthScale = widthScale;
        this.widthClass = widthClass;
    }

    public void finish() {
        ArrayList<PointF> points = new ArrayList<>();

        // A single sample was never emitted by addSample, so it is added before the stroke
        // completes.
        if (count == 1) {
            target.addPoint(lastPoint, lastSize);
            target.completeStroke(lastPoint, lastSize);
        } else if (count > 1) {
            target.completeStroke(lastPoint, lastSize);
        }
        
        count = 0;
    }

    public void addSample(float x, float y, double velocity) {

        // Ratio rises with the square root of velocity and saturates at 1; e.g. velocity 361 on
        // row 0 gives 19/38 = 0.5.
        double ratio = Math.min(Math.sqrt(1.0f * velocity) / (widthClass.row == 0 ? 38.0 : 80.0), 1.0);

        float[] handleOffsets = PageController.penPattern;
        double minSize;
        double maxSize;
        
        switch (widthClass.row) {
        case 0: minSize = handleOffsets[0*2]*widthScale; maxSize = handleOffsets[0*2+1]*widthScale; break;
        case 1: minSize = handleOffsets[1*2]*widthScale; maxSize = handleOffsets[1*2+1]*widthScale; break;
        case 2: minSize = handleOffsets[2*2]*widthScale; maxSize = handleOffsets[2*2+1]*widthScale; break;
        default:
            Logger2.error( "============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
            // Falls back to the fourth min/max pair, so the pen pattern needs at least eight
            // entries.
            minSize = handleOffsets[3*2]*widthScale; maxSize = handleOffsets[3*2+1]*widthScale;
        };
        
        // Slow input gives maxSize and fast input gives minSize.
        double size = maxSize + (minSize - maxSize) * ratio;
        
        // A negative velocity yields NaN through sqrt, and NaN is the only value unequal to
        // itself.
        float pointSize = (float) (size == size ? size : minSize); // handle NaN

        // Output lags one sample. The second sample emits the first point and a midpoint at four
        // fifths width. The third emits the previous point and a midpoint. Later samples emit only
        // midpoints, at the width averaged over two samples.
        if (count != 0) {
            PUPointF midpoint = PUPointF.lerp(lastPoint.x, lastPoint.y, x, y, 0.5);
            float lastLineWidth = count == 1 ? pointSize : (lastSize + pointSize) / 2.0f;
            if (count == 1) {
                lastLineWidth = lastLineWidth * 4.0f / 5.0f;
                target.addPoint(lastPoint.x, lastPoint.y, lastLineWidth);
                target.addPoint(midpoint, lastLineWidth);
            } else if (count == 2) {
                target.addPoint(lastPoint, lastLineWidth);
                target.addPoint(midpoint, lastLineWidth);
            } else {
                target.addPoint(midpoint, lastLineWidth);
            }
        }
        
        lastPoint.set(x, y);
        lastSize = pointSize;
        count++;
    }

}
