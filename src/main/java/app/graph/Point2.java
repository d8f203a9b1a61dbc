/*
 * Mutable integer x,y pair, used by CanvasState as its origin.
 */
package app.graph;

public class Point2 {
    public int x, y;
    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
