package gesture;

/**
 * One step of a two-finger gesture on the drawing: the scale since the last step and the rotation
 * in degrees.
 */
public class ScaleEvent {
    private final float scaleFactor;
    private final float rotation;

    public ScaleEvent(float scaleFactor, float rotation) {
        this.scaleFactor = scaleFactor;
        this.rotation = rotation;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getRotation() {
        return rotation;
    }
}
