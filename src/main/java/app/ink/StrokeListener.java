/*
 * Callbacks that PenInputHandler and InkBuffer invoke while points are buffered and drained. False
 * from beginStroke or drawPoint clears the buffer, and false from onBufferEmpty resets the pending
 * segment.
 */
package app.ink;

public interface StrokeListener {
    boolean beginStroke(int x, int y, int speed);

    boolean drawPoint(int x, int y, int pressure, double speed);

    boolean onBufferEmpty();

    void onBufferReset();

    void onDirtyArea(int x, int y);

    void onSegmentComplete(StrokeSegment strokeSegment);

    void onSegmentTimeout(StrokeSegment strokeSegment);

    void onSegmentUpdated(StrokeSegment strokeSegment);

    void onStop();

    void onStrokeEnd();

    void attachInput(BaseInputHandler inputHandler);

    boolean shouldYield();
}
