/*
 * Mutable radius, vertical offset and colour that each shadow renderer reads in draw, where the
 * horizontal offset is always passed as 0.
 */
package shadow;

/**
 * Parameters for shadow drawing
 */
public class ShadowParams {

    private float radius;
    private float dy;
    private int color;

    public int getColor() {
        return color;
    }

    public float getDy() {
        return dy;
    }

    public float getRadius() {
        return radius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

}
