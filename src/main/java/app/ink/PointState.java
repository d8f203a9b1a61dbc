/*
 * Per-stroke smoothing state that PenInputHandler.handleInput reads and updates on each event.
 */
package app.ink;

public class PointState {
    /**
     * Up to three grid points emitted by the latest event.
     */
    int[] gridXs = new int[3];
    int[] gridYs = new int[3];
    int lastGridX;
    int lastGridY;
    int rawX;
    int rawY;
    int smoothedX;
    int smoothedY;
}
