/*
 * Draws the stroke on a PageController overlay and turns each point's speed into a line width
 * scaled to the display's pixel density. Points go to overlayController.onScroll. A stroke end
 * finishes the gesture and re-renders the page, and clearing the buffer waits for the render
 * thread to reach the clear marker.
 */
package app.ink;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evernote.eninkcontrol.pageview.PageController;

public class ScreenPenHandler extends PenInputHandler implements StrokeListener {
    private float pixelsPerMillimeter;
    private PageController pageView;

    @Override // app.ink.StrokeListener
    public void onSegmentUpdated(StrokeSegment segment) {
    }

    @Override // app.ink.StrokeListener
    public boolean shouldYield() {
        return false;
    }

    @Override // app.ink.StrokeListener
    public void attachInput(BaseInputHandler handler) {
    }

    @Override // app.ink.StrokeListener
    public void onSegmentComplete(StrokeSegment segment) {
    }

    @Override // app.ink.StrokeListener
    public void onBufferReset() {
    }

    @Override // app.ink.StrokeListener
    public void onDirtyArea(int x, int y) {
    }

    @Override // app.ink.StrokeListener
    public void onStop() {
    }

    @Override // app.ink.StrokeListener
    public void onSegmentTimeout(StrokeSegment segment) {
    }

    public ScreenPenHandler(PageController pageView) {
        this.pageView = pageView;
        // No dirty tracking, no pending segment, no smoothing and a 2000 flush delay.
        configure(this, 0, 20, 2000, false, true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) pageView.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // There are 25.4 mm per inch. This must be set before start, because the render thread
        // started there calls speedToWidth.
        this.pixelsPerMillimeter = displayMetrics.xdpi / 25.4f;
        start();
    }

    @Override // app.ink.StrokeListener
    public boolean drawPoint(int x, int y, int pressure, double speed) {
        float width = speedToWidth(speed);
        this.pageView.overlayController.onScroll(x, y, width, true);
        return true;
    }

    @Override // app.ink.StrokeListener
    public void onStrokeEnd() {
        PageController pageView2 = this.pageView;
        pageView2.overlayController.endGesture();
        pageView2.renderEntirePage();
    }

    @Override // app.ink.StrokeListener
    public boolean onBufferEmpty() {
        this.pageView.overlayController.reset();
        return true;
    }

    @Override // app.ink.StrokeListener
    public boolean beginStroke(int x, int y, int speed) {
        float width = speedToWidth(0.0d);
        this.pageView.overlayController.onScroll(x, y, width, true);
        return true;
    }

    @Override // app.ink.PenInputHandler
    public void clearBuffer() {
        // Waits up to 10000 ms for the render thread to reach the clear marker. When called from
        // the render thread after a listener failure, it returns without waiting.
        waitForRender(10000);
    }

    /**
     * Width depends on t, the square root of speed per millimetre. Up to t = 6 the width is
     * minWidth; it then rises linearly to pixelsPerMillimeter * maxFactor / 2 at t = 20 and stays
     * there, with thinStroke choosing the narrower range. Example: at 10 px/mm, speed 1690 gives t
     * = 13 and a fraction of 0.5, so the wider mode gives 15 + 85 * 0.5 = 57.5.
     */
    float speedToWidth(double speed) {
        double thickness;
        double speed2 = Math.sqrt(speed);
        double t = Math.sqrt(speed / ((double) this.pixelsPerMillimeter));
        if (t > 6.0d) {
            thickness = Math.min(1.0d, (t - 6.0d) / 14.0d);
        } else {
            thickness = 0.0d;
        }
        double minWidth;
        double maxFactor;
        if (this.thinStroke) {
            minWidth = (((double) this.pixelsPerMillimeter) * 2.0d) / 2.0d;
            maxFactor = 15.0d;
        } else {
            minWidth = (((double) this.pixelsPerMillimeter) * 3.0d) / 2.0d;
            maxFactor = 20.0d;
        }
        thickness = ((((double) this.pixelsPerMillimeter) * maxFactor) / 2.0d - minWidth) * thickness + minWidth;
        // This is true only for NaN, for example from a negative speed, which falls back to the
        // minimum width.
        if (thickness != thickness) {
            thickness = minWidth;
        }
        return (float) thickness;
    }
}
