package latency;

/**
 * A point of a stroke with the time it was drawn, in milliseconds.
 */
public class TimedPoint {
    public final long time;
    public final float x;
    public final float y;
    public final float pressure;

    public TimedPoint(long time, float x, float y, float pressure) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }
}
