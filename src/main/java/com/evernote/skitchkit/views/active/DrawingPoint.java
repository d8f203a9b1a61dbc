package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch point queued for a freehand stroke, with the historical points the event batched
 * before it. A start point begins a new sub-path.
 */
public class DrawingPoint {
    private final PointF point;
    private final List<PointF> points;
    private final boolean start;

    public DrawingPoint(MotionEvent event, boolean start) {
        this.start = start;
        point = new PointF(event.getX(), event.getY());
        int history = event.getHistorySize();
        if (history > 0) {
            points = new ArrayList<>(history);
            for (int i = 0; i < history; i++) {
                points.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
            }
        } else {
            points = null;
        }
    }

    public DrawingPoint(float x, float y, boolean start) {
        this.start = start;
        point = new PointF(x, y);
        points = null;
    }

    public PointF getPoint() {
        return point;
    }

    /** The points the event batched before this one, or null when it carried no history. */
    public List<PointF> getPoints() {
        return points;
    }

    public boolean isStart() {
        return start;
    }
}
