package tracking;

import android.os.SystemClock;

/**
 * Measures one span of time; getElapsed reads the running span, or the last one once stopped.
 */
public class ElapsedTimer {
    private long startTime;
    private long stopTime;
    private boolean running;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        running = true;
    }

    public void stop() {
        if (running) {
            stopTime = SystemClock.elapsedRealtime();
            running = false;
        }
    }

    public long getElapsed() {
        return (running ? SystemClock.elapsedRealtime() : stopTime) - startTime;
    }
}
