/*
 * Turns raw pen events into four-int records: x and y times 32, pressure times 265, and speed.
 * These flow through an InkBuffer to a RenderThread that calls the StrokeListener. handleInput
 * drops tiny moves, can smooth and resample, and estimates speed; appendPoint stages records in
 * points and copies them into the buffer under its monitor. The render thread turns records into
 * beginStroke, drawPoint, onBufferEmpty and onStrokeEnd calls. configure must run before start,
 * and waitForRender pairs a clear with the render thread's notify on lock.
 */
package app.ink;

import app.signature.FlagHolder;

public class PenInputHandler extends InputHandler {
    InkBuffer inkBuffer;
    RenderThread renderThread;
    /**
     * Staging area for up to 200 records (800 ints) filled by appendPoint; pointCount is the
     * number of ints in use.
     */
    int[] points;
    public boolean smoothing;
    PointState strokeState;
    /**
     * Position, time and speed of the last accepted event, used for move filtering and speed
     * estimates. The -100 start keeps the first move from being filtered.
     */
    float lastX = -100.0f;
    float lastY = -100.0f;
    int lastTime = 0;
    double lastSpeed = 0.0d;
    int pointCount = 0;
    /**
     * Monitor that waitForRender waits on and that the render thread notifies after a stroke-end
     * marker.
     */
    Object lock = new Object();

    protected PenInputHandler() {
        this.points = new int[800];
        this.smoothing = false;
        this.strokeState = new PointState();
    }

    /**
     * Action 1 starts a stroke, and action 2 appends an end-of-stroke record after its point.
     * Actions 3 and 4 are moves that are dropped when too close to the last accepted point; points
     * from action 3 are held back in batches by appendPoint.
     */
    @Override // app.ink.InputHandler
    public void handleInput(float x, float y, float pressure, int timeStamp, int action) {
        boolean reset = true;
        if (action != 1) {
            reset = false;
        }
        if (this.smoothing) {
            // Moves under 2 units in Manhattan distance are dropped. lastX changes only when
            // points are emitted, so slow drift adds up until it passes this threshold.
            if ((action == 3 || action == 4) && Math.abs(x - this.lastX) + Math.abs(y - this.lastY) < 2.0f) {
                return;
            }
            if (this.lastTime < 0 || reset) {
                this.lastTime = timeStamp;
                this.lastSpeed = 0.0d;
            }
            int extraPoints = 0;
            // A stroke start seeds the raw and smoothed positions at the point, stored in ninths
            // of a 1/32 unit, and emits the point unchanged.
            if (reset) {
                PointState state = this.strokeState;
                int nx = (int) (32.0f * x);
                int ny = (int) (32.0f * y);
                state.rawX = nx * 9;
                state.smoothedX = nx * 9;
                state.rawY = ny * 9;
                state.smoothedY = ny * 9;
                state.gridXs[0] = nx;
                state.lastGridX = nx;
                state.gridYs[0] = ny;
                state.lastGridY = ny;
                extraPoints = 0 + 1;
            } else {
                // Each move pulls the smoothed position a third of the way toward three targets in
                // turn: the previous raw point, then one third and two thirds of the way to the
                // new one, so output lags the pen. Example: from x=0 to x=1 the raw value goes
                // from 0 to 288, the targets are 0, 96 and 192, and the smoothed values are 0, 32
                // and 85.
                PointState state = this.strokeState;
                int[] newXs = new int[3];
                int[] newYs = new int[3];
                int newRawX = ((int) (32.0f * x)) * 9;
                int newRawY = ((int) (32.0f * y)) * 9;
                int midX1 = state.rawX + ((newRawX - state.rawX) / 3);
                int midY1 = state.rawY + ((newRawY - state.rawY) / 3);
                int midX2 = state.rawX + (((newRawX - state.rawX) * 2) / 3);
                int midY2 = state.rawY + (((newRawY - state.rawY) * 2) / 3);
                newXs[0] = (state.rawX - state.smoothedX) / 3 + state.smoothedX;
                newYs[0] = (state.rawY - state.smoothedY) / 3 + state.smoothedY;
                newXs[1] = (midX1 - newXs[0]) / 3 + newXs[0];
                newYs[1] = (midY1 - newYs[0]) / 3 + newYs[0];
                newXs[2] = (midX2 - newXs[1]) / 3 + newXs[1];
                newYs[2] = (midY2 - newYs[1]) / 3 + newYs[1];
                state.smoothedX = newXs[2];
                state.rawX = newRawX;
                state.smoothedY = newYs[2];
                state.rawY = newRawY;
                int p = 0;
                while (p < 3) {
                    // Rounds back to 1/32 units and keeps only points more than 1 unit (Manhattan)
                    // from the last kept one, so at most three come out. In the example, grid x
                    // values 0, 4 and 9 keep 4 and 9.
                    int ngx = (newXs[p] + 4) / 9;
                    int ngy = (newYs[p] + 4) / 9;
                    int dx = ngx - state.lastGridX;
                    if (dx < 0) {
                        dx = -dx;
                    }
                    int dy = ngy - state.lastGridY;
                    if (dy < 0) {
                        dy = -dy;
                    }
                    if (dx + dy > 1) {
                        state.gridXs[extraPoints] = ngx;
                        state.lastGridX = ngx;
                        state.gridYs[extraPoints] = ngy;
                        state.lastGridY = ngy;
                        extraPoints++;
                    }
                    p++;
                }
            }
            double speed = 0.0d;
            if (action != 1) {
                speed = computeSpeed(this.lastX, this.lastY, x, y, timeStamp - this.lastTime);
            }
            // Averaging with the previous speed damps jitter between events.
            if (this.lastSpeed > 0.0d) {
                speed = (this.lastSpeed + speed) / 2.0d;
            }
            int p = 0;
            while (p < extraPoints) {
                // Speed ramps linearly from the previous value to the new one across the emitted
                // points; from 100 to 400 over two points this gives 250 and 400. Only the first
                // point of a new stroke may pass a cleared buffer.
                appendPoint(this.strokeState.gridXs[p], this.strokeState.gridYs[p], (int) (265.0f * pressure), this.lastSpeed + (((speed - this.lastSpeed) * (p + 1)) / extraPoints), reset && p == 0, action == 3);
                p++;
            }
            if (extraPoints > 0) {
                this.lastX = x;
                this.lastY = y;
                this.lastTime = timeStamp;
                this.lastSpeed = speed;
            }
        } else {
            // Without smoothing the move threshold is 8 units, and each accepted event yields
            // exactly one record.
            if ((action == 3 || action == 4) && Math.abs(x - this.lastX) + Math.abs(y - this.lastY) < 8.0f) {
                return;
            }
            double speed2 = reset ? 0.0d : computeSpeed(this.lastX, this.lastY, x, y, timeStamp - this.lastTime);
            // A stroke start or a near-zero previous speed takes the new speed as is; otherwise
            // the two are averaged.
            if (reset || this.lastSpeed <= 1.0E-5d) {
                this.lastSpeed = speed2;
            } else {
                this.lastSpeed = (this.lastSpeed + speed2) / 2.0d;
            }
            this.lastX = x;
            this.lastY = y;
            this.lastTime = timeStamp;
            appendPoint((int) (32.0f * x), (int) (32.0f * y), (int) (265.0f * pressure), this.lastSpeed, reset, action == 3);
        }
        if (action == 2) {
            // end-of-stroke marker
            appendPoint(Integer.MIN_VALUE, Integer.MIN_VALUE, -1, 0.0d, false, false);
        }
    }

    @Override // app.ink.InputHandler
    public void clearBuffer() {
        this.inkBuffer.clear();
    }

    @Override // app.ink.InputHandler
    public boolean isReaderWaiting() {
        // Reports true while no buffer exists yet.
        return this.inkBuffer == null || this.inkBuffer.readerWaiting;
    }

    @Override // app.ink.InputHandler
    public void stop() {
        if (this.renderThread != null) {
            // Interrupting makes the render thread's next wait inside read throw, which ends its
            // loop.
            this.renderThread.interrupt();
            this.renderThread = null;
        }
        if (this.strokeListener != null) {
            this.strokeListener.onStop();
        }
    }

    /**
     * Consumer loop that ends only when interrupted while waiting inside read.
     */
    class RenderThread extends Thread {
        public RenderThread() {
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            int[] data = new int[400];
            FlagHolder yieldCheck = new FlagHolder(false);
            // True at startup and after any marker, so the next point record begins a stroke
            // instead of continuing one.
            boolean prevWasSegment = true;
            while (true) {
                try {
                    // A non-blocking read comes first. This lets the thread yield before blocking,
                    // when the last read that returned data saw flushPending and the listener asks
                    // to yield.
                    int rows = PenInputHandler.this.inkBuffer.read(data, 100, false, yieldCheck);
                    if (rows <= 0) {
                        if (yieldCheck.isEnabled() && PenInputHandler.this.strokeListener.shouldYield()) {
                            Thread.yield();
                        }
                        rows = PenInputHandler.this.inkBuffer.read(data, 100, true, yieldCheck);
                    }
                    if (rows > 0) {
                        // Reset for each batch, so repeated coordinates are only suppressed within
                        // one batch.
                        int prevX = -1;
                        int prevY = -1;
                        int e = 0;
                        while (e < rows * 4) {
                            // The clear marker (2147483639, 3) fires onStrokeEnd and wakes
                            // waitForRender. The Integer.MIN_VALUE record calls onBufferEmpty, and
                            // any other record is a point.
                            if (data[e] != 2147483639 || data[e + 1] != 3) {
                                if (data[e] != Integer.MIN_VALUE) {
                                    if (!prevWasSegment) {
                                        // Repeated coordinates are skipped. A listener returning
                                        // false, here or from beginStroke, clears the buffer.
                                        if ((prevX != data[e] || prevY != data[e + 1])
                                                && !PenInputHandler.this.strokeListener.drawPoint(data[e] / 32, data[e + 1] / 32, data[e + 2], (double) data[e + 3])) {
                                            PenInputHandler.this.clearBuffer();
                                        }
                                    } else if (!PenInputHandler.this.strokeListener.beginStroke(data[e] / 32, data[e + 1] / 32, data[e + 3])) {
                                        PenInputHandler.this.clearBuffer();
                                    }
                                    prevX = data[e];
                                    prevY = data[e + 1];
                                    e += 4;
                                    prevWasSegment = false;
                                    continue;
                                } else if (!PenInputHandler.this.strokeListener.onBufferEmpty()) {
                                    // When onBufferEmpty returns false, the pending segment is
                                    // dropped and the listener is told of the reset.
                                    PenInputHandler.this.inkBuffer.resetPendingSegment();
                                    if (PenInputHandler.this.strokeListener != null) {
                                        PenInputHandler.this.strokeListener.onBufferReset();
                                    }
                                }
                            } else {
                                if (PenInputHandler.this.strokeListener != null) {
                                    PenInputHandler.this.strokeListener.onStrokeEnd();
                                }
                                synchronized (PenInputHandler.this.lock) {
                                    PenInputHandler.this.lock.notify();
                                }
                            }
                            // Markers advance here and make the next point start a new stroke.
                            e += 4;
                            prevWasSegment = true;
                        }
                        if (yieldCheck.isEnabled() && PenInputHandler.this.strokeListener.shouldYield()) {
                            Thread.yield();
                        }
                    }
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    /**
     * Stages one record and, unless kill is set, copies all staged records into the buffer. With
     * kill set it flushes only once 199 records are staged, since (pointCount + 4) / 4 reaches 200
     * at pointCount 796, which stays inside the 800-int array.
     */
    public void appendPoint(int sx, int sy, int pressure, double speed, boolean moveInit, boolean kill) {
        int endIndex = this.pointCount + 1;
        this.pointCount = endIndex;
        this.points[this.pointCount - 1] = sx;
        int endIndex2 = endIndex + 1;
        this.pointCount = endIndex2;
        this.points[this.pointCount - 1] = sy;
        int endIndex3 = endIndex2 + 1;
        this.pointCount = endIndex3;
        this.points[this.pointCount - 1] = pressure;
        int endIndex4 = endIndex3 + 1;
        this.pointCount = endIndex4;
        this.points[endIndex3] = (int) speed;
        if (!kill || (endIndex4 + 4) / 4 >= 200) {
            InkBuffer buffer = this.inkBuffer;
            // Count of staged records, including those held back by earlier kill calls.
            int segmentLength = this.pointCount / 4;
            synchronized (buffer) {
                // After a clear, staged records are discarded until a stroke-start record arrives,
                // so the rest of a cleared stroke never reaches the reader.
                if (buffer.cleared) {
                    if (!moveInit) {
                        this.pointCount = 0;
                        return;
                    }
                }
                buffer.cleared = false;
                int s = 0;
                // When the batch would fill the ring, the buffer grows to the unread count plus
                // the batch plus one plus growStep records. If growth is refused, the batch is
                // dropped.
                if (buffer.writeCursor - buffer.readCursor + segmentLength >= buffer.capacity) {
                    if (!buffer.ensureCapacity(buffer.writeCursor - buffer.readCursor + segmentLength + 1 + buffer.growStep)) {
                        this.pointCount = 0;
                        return;
                    }
                }
                int dest = (buffer.writeCursor % buffer.capacity) * 4;
                // Copying also stops if the ring fills. A staged clear marker clears the buffer
                // and drops the rest of the batch.
                while (s < 4 * segmentLength && buffer.writeCursor - buffer.readCursor < buffer.capacity) {
                    boolean is_off_signal = this.points[s] == 2147483639 && this.points[s + 1] == 3;
                    if (is_off_signal) {
                        buffer.clear();
                        this.pointCount = 0;
                        return;
                    } else {
                        if (buffer.dirtyRect != null) {
                            buffer.dirtyRect.addPoint(this.points[s], this.points[s + 1]);
                        }
                        dest = (buffer.writeCursor % buffer.capacity) * 4;
                        int e = 0;
                        while (e < 4) {
                            buffer.data[dest] = this.points[s];
                            e++;
                            dest++;
                            s++;
                        }
                        buffer.writeCursor++;
                    }
                }
                if (s != 0) {
                    // Batches from kill calls neither wake the reader nor set flushPending, so the
                    // reader only sees them on a later wake-up.
                    if (buffer.readerWaiting && !kill) {
                        buffer.notify();
                    }
                    if (!kill) {
                        buffer.flushPending = true;
                    }
                    boolean segmentDone = true;
                    if (buffer.pendingSegment != null) {
                        // A result other than 1 from appendPoints ends the segment. With bit 2 set
                        // and the segment recognized, it goes to onSegmentComplete and is
                        // replaced. A result of 1 reports progress through onSegmentUpdated when
                        // bit 1 is set and kill is not.
                        if (buffer.pendingSegment.appendPoints(this.points, segmentLength) != 1) {
                            segmentDone = false;
                        }
                        if (!segmentDone) {
                            if ((buffer.flags & 2) != 0 && buffer.pendingSegment.recognized) {
                                StrokeSegment source = buffer.pendingSegment;
                                if ((buffer.flags & 16) != 0) {
                                    buffer.pendingSegment = new StrokeSegment(true);
                                } else {
                                    buffer.pendingSegment = null;
                                }
                                buffer.listener.onSegmentComplete(source);
                            }
                        } else if ((buffer.flags & 1) != 0 && !kill) {
                            buffer.listener.onSegmentUpdated(buffer.pendingSegment);
                        }
                    }
                }
            }
            // The staging array is emptied whether or not the records were accepted.
            this.pointCount = 0;
        }
    }

    /**
     * Taking lock before clear ensures that the render thread's notify, sent after it reaches the
     * marker, cannot come before this wait starts. On the render thread itself the wait is
     * skipped, since that thread could not reach the marker while waiting. Returns after the
     * notify or after timeout milliseconds.
     */
    public void waitForRender(int timeout) {
        synchronized (this.lock) {
            this.inkBuffer.clear();
            if (Thread.currentThread().getId() != this.renderThread.getId()) {
                try {
                    this.lock.wait(timeout);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Builds a new InkBuffer of 1000 records that grows by 300. Only bit 4, dirty tracking, can be
     * set here, when segmentDuration exceeds 10; that value becomes the dirty maxDelay and
     * segmentMaxDistance becomes maxExtent.
     */
    public void configure(StrokeListener strokeListener, int segmentDuration, int segmentMaxDistance, int flushDelay, boolean smoothing, boolean cleanupFile) {
        this.smoothing = smoothing;
        this.passthrough = cleanupFile;
        this.strokeListener = strokeListener;
        this.inkBuffer = new InkBuffer(segmentDuration > 10 ? 4 : 0, 1000, 300, segmentDuration, segmentMaxDistance, flushDelay, strokeListener);
    }

    /**
     * Replaces any running render thread, then resets the pending segment and notifies the
     * listener. configure must have run first, because the new thread reads inkBuffer.
     */
    public void start() {
        if (this.renderThread != null) {
            this.renderThread.interrupt();
        }
        this.renderThread = new RenderThread();
        this.renderThread.start();
        this.inkBuffer.resetPendingSegment();
        if (this.strokeListener != null) {
            this.strokeListener.onBufferReset();
        }
        if (this.strokeListener != null) {
            this.strokeListener.attachInput(this);
        }
    }

    /**
     * Distance divided by dt + 1, times 1000; the +1 avoids dividing by zero when two events share
     * a timestamp. Example: a 3-by-4 move (distance 5) with dt 9 gives 5 / 10 * 1000 = 500.
     */
    double computeSpeed(float x1, float y1, float x2, float y2, int dt) {
        float xdiff = x2 - x1;
        float ydiff = y2 - y1;
        return (Math.sqrt((double) ((xdiff * xdiff) + (ydiff * ydiff))) / ((double) (dt + 1))) * 1000.0d;
    }
}
