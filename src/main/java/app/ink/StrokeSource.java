package app.ink;

/**
 * Builds a stroke from input points for a StrokeSink.
 */
public interface StrokeSource {
    void reset();

    /** Adds a point; the value slims the stroke as it grows, as speed does. */
    void addPoint(float x, float y, double value);

    void finishStroke();
}
