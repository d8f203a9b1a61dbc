package latency;

import java.util.ArrayList;
import java.util.List;

/**
 * Guesses where a stroke will be a little ahead of its last point, from the velocity and
 * acceleration of its recent points, so the drawing can run ahead of the touch input.
 */
public class StrokePredictor {
    private static final int HISTORY = 4;
    private static final int STEP_MS = 5;

    private int predictionTarget;
    private final List<TimedPoint> history = new ArrayList<>();

    /** @param predictionTarget how far ahead to predict, in milliseconds */
    public StrokePredictor(int predictionTarget) {
        this.predictionTarget = predictionTarget;
    }

    public void setPredictionTarget(int predictionTarget) {
        this.predictionTarget = predictionTarget;
    }

    /** Adds the newest points; points older than the last one kept start a new stroke. */
    public void addPoints(List<TimedPoint> points) {
        for (TimedPoint point : points) {
            if (!history.isEmpty() && point.time < history.get(history.size() - 1).time) {
                history.clear();
            }
            history.add(point);
        }
        while (history.size() > HISTORY) {
            history.remove(0);
        }
    }

    /** Points every 5 ms up to the target time after the last point; empty without enough history. */
    public List<TimedPoint> predict() {
        List<TimedPoint> predicted = new ArrayList<>();
        int n = history.size();
        if (n < 2 || predictionTarget <= 0) {
            return predicted;
        }
        TimedPoint last = history.get(n - 1);
        TimedPoint prev = history.get(n - 2);
        float dt = Math.max(1, last.time - prev.time);
        float vx = (last.x - prev.x) / dt;
        float vy = (last.y - prev.y) / dt;
        float ax = 0;
        float ay = 0;
        if (n >= 3) {
            TimedPoint first = history.get(n - 3);
            float dt0 = Math.max(1, prev.time - first.time);
            ax = (vx - (prev.x - first.x) / dt0) / dt;
            ay = (vy - (prev.y - first.y) / dt0) / dt;
        }
        for (int t = STEP_MS; t <= predictionTarget; t += STEP_MS) {
            predicted.add(new TimedPoint(last.time + t,
                    last.x + vx * t + ax * t * t / 2, last.y + vy * t + ay * t * t / 2, last.pressure));
        }
        return predicted;
    }
}
