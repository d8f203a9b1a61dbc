/*
 * Connects the pen pipeline to a PageController. As the base class's render thread drains buffered
 * points, the first point of a stroke is passed to moveTo and later points to moveToWithRotation.
 * Stroke-end and end-of-stroke records then trim the ink scroller, invalidate the page or finish
 * the scroll. The segment and dirty-area callbacks are never reached with the settings passed to
 * configure below.
 */
package app.ink;

import com.evernote.eninkcontrol.pageview.PageController;

public class EinkPenHandler extends PenInputHandler implements StrokeListener {
    private PageController pageView;

    @Override // app.ink.StrokeListener
    public void onSegmentUpdated(StrokeSegment segment) {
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

    @Override // app.ink.StrokeListener
    public boolean shouldYield() {
        return false;
    }

    @Override // app.ink.StrokeListener
    public void attachInput(BaseInputHandler handler) {
    }

    public EinkPenHandler(PageController pageView) {
        this.pageView = pageView;
        // configure must run before start, because the render thread started there reads the
        // buffer that configure creates. A segmentDuration of 0 gives flags 0, so the buffer keeps
        // neither a dirty area nor a pending segment.
        configure(this, 0, 20, 2000, false, true);
        start();
    }

    @Override // app.ink.StrokeListener
    public boolean drawPoint(int x, int y, int pressure, double speed) {
        // Coordinates arrive already divided by 32, back in input units. Returning true keeps the
        // buffer; returning false would make the render thread clear it.
        this.pageView.moveToWithRotation(x, y, speed, true);
        return true;
    }

    @Override // app.ink.StrokeListener
    public void onStrokeEnd() {
        PageController pageView2 = this.pageView;
        // Runs when the render thread reaches the marker record that clear writes into the buffer.
        pageView2.inkScroller.trimSent();
        pageView2.invalidatePage();
    }

    @Override // app.ink.StrokeListener
    public boolean onBufferEmpty() {
        this.pageView.finishScroll();
        return true;
    }

    @Override // app.ink.StrokeListener
    public boolean beginStroke(int x, int y, int speed) {
        this.pageView.moveTo(x, y, true);
        return true;
    }
}
