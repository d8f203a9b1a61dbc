/*
 * Ring buffer of four-int point records (x, y, pressure, speed) shared between the input side and
 * the render thread. The input side appends through PenInputHandler.appendPoint under this
 * object's monitor, and the render thread drains records with read. Cursors only grow while data
 * is unread and snap back to zero once the reader catches up; slots are found by cursor modulo
 * capacity. Flag bit 4 adds dirty-area tracking and bit 16 a pending StrokeSegment, and both are
 * reported to the listener from read's timed waits. clear discards unread data and leaves a single
 * marker record for the reader.
 */
package app.ink;

import android.graphics.Rect;
import android.os.SystemClock;

import app.signature.FlagHolder;

public class InkBuffer {
    /**
     * Size in records; data holds four ints per record.
     */
    int capacity;
    /**
     * Absolute record counters. writeCursor minus readCursor is the unread count, and appendPoint
     * keeps it below capacity.
     */
    int readCursor = 0;
    int writeCursor = 0;
    StrokeSegment pendingSegment = null;
    DirtyRect dirtyRect = null;
    boolean readerWaiting = false;
    boolean flushPending = false;
    /**
     * While true, a blocking read waits with no timeout. Only a read that returns data while dirty
     * tracking or a pending segment exists sets it false.
     */
    boolean idle = true;
    /**
     * Set by clear and reset by the next accepted append. While it is set, appendPoint drops
     * records that do not start a stroke.
     */
    boolean cleared = false;
    int[] data;
    int growStep;
    int flags;
    StrokeListener listener;
    int flushDelay;
    private int idleTime;

    InkBuffer(int flags, int initialSize, int growStep, int segmentDuration, int segmentMaxDistance, int flushDelay, StrokeListener listener) {
        this.flags = flags;
        if ((this.flags & 4) != 0 && segmentDuration > 0) {
            this.dirtyRect = new DirtyRect(segmentDuration, segmentMaxDistance);
        }
        if ((this.flags & 16) != 0) {
            this.pendingSegment = new StrokeSegment(true);
        }
        this.listener = listener;
        this.flushDelay = flushDelay;
        this.capacity = initialSize;
        this.growStep = growStep;
        this.data = new int[this.capacity * 4];
    }

    /**
     * Drops every unread record and leaves one marker record at slot 0, so the reader's next batch
     * starts with it and fires onStrokeEnd.
     */
    public synchronized void clear() {
        this.idle = true;
        this.cleared = true;
        resetPendingSegment();
        this.data[0] = 2147483639;
        this.data[1] = 3;
        this.data[2] = 0;
        this.writeCursor = 1;
        this.readCursor = 0;
        if (this.dirtyRect != null) {
            this.dirtyRect.bounds.setEmpty();
        }
        // Wakes a reader blocked in wait(), so the marker is delivered even when the buffer was
        // idle.
        if (this.readerWaiting) {
            notify();
        }
    }

    /**
     * Copies up to maxSegments records into out, which needs 4 * maxSegments ints, and returns how
     * many were copied. When empty and blocking is false it returns 0 at once; otherwise it waits
     * and runs the dirty-area and idle-timeout checks on each wake-up until data arrives.
     */
    public synchronized int read(int[] out, int maxSegments, boolean blocking, FlagHolder selfempty) throws InterruptedException {
        while (true) {
            int pos = 0;
            int writePos = maxSegments * 4;
            while (pos < writePos && this.readCursor < this.writeCursor) {
                int src = (this.readCursor % this.capacity) * 4;
                for (int e = 0; e < 4; e++) {
                    out[pos] = this.data[src];
                    pos++;
                    src++;
                }
                this.readCursor++;
            }
            // Once the buffer is fully drained, both cursors restart at zero so they stay small.
            if (this.readCursor == this.writeCursor) {
                this.readCursor = 0;
                this.writeCursor = 0;
            }
            if (pos != 0) {
                if (this.dirtyRect != null || this.pendingSegment != null) {
                    this.idle = false;
                }
                selfempty.setEnabled(this.flushPending);
                this.flushPending = false;
                this.idleTime = 0;
                return pos / 4;
            }
            if (!blocking) {
                return 0;
            }
            this.readerWaiting = true;
            if (this.idle) {
                this.idleTime = 0;
                wait();
            } else {
                long waitTime = (long) this.flushDelay;
                if (this.dirtyRect != null) {
                    // This is the time left until the oldest dirty point is maxDelay old. A
                    // negative or oversized result, for example when the deadline has already
                    // passed, falls back to a full maxDelay.
                    waitTime = ((long) this.dirtyRect.maxDelay) - (SystemClock.uptimeMillis() - this.dirtyRect.dirtySince);
                    if (waitTime > this.dirtyRect.maxDelay || waitTime < 0) {
                        waitTime = (long) this.dirtyRect.maxDelay;
                    }
                }
                // The extra 10 ms puts the wake-up past the deadline checked below. Example:
                // flushDelay 2000 with no dirty tracking gives a 2010 ms wait.
                long waitTime2 = waitTime + 10;
                wait(waitTime2);
                int shouldDirty = 0;
                if (this.dirtyRect != null && !this.dirtyRect.bounds.isEmpty() && SystemClock.uptimeMillis() - this.dirtyRect.dirtySince >= ((long) this.dirtyRect.maxDelay)) {
                    shouldDirty = 1;
                    this.dirtyRect.bounds.setEmpty();
                }
                if (shouldDirty != 0) {
                    this.listener.onDirtyArea(this.dirtyRect.lastX / 32, this.dirtyRect.lastY / 32);
                    this.dirtyRect.bounds.setEmpty();
                    this.idleTime = 0;
                } else if (this.readCursor >= this.writeCursor) {
                    // Timed waits with no new data add up. Once they reach flushDelay, the pending
                    // segment goes to onSegmentTimeout and the buffer turns idle, so the next wait
                    // has no timeout; with flushDelay 2000, one 2010 ms wait is enough.
                    this.idleTime = (int) (((long) this.idleTime) + waitTime2);
                    if (this.idleTime >= this.flushDelay) {
                        if (this.pendingSegment != null && this.pendingSegment.count > 0) {
                            StrokeSegment source = this.pendingSegment;
                            if ((this.flags & 16) != 0) {
                                this.pendingSegment = new StrokeSegment(true);
                            } else {
                                this.pendingSegment = null;
                            }
                            this.listener.onSegmentTimeout(source);
                        }
                        this.idle = true;
                    }
                } else {
                    this.idleTime = 0;
                }
            }
            this.readerWaiting = false;
        }
    }

    /**
     * Grows to capacity records by copying the unread records, in order, to the front of a new
     * array, which unwraps the ring to start at zero. It returns false and changes nothing when
     * the unread count already reaches the request. Example: 999 unread records in 1000 slots plus
     * a 1-record append ask for 999 + 1 + 1 + 300 = 1301.
     */
    synchronized boolean ensureCapacity(int capacity) {
        if (this.writeCursor - this.readCursor >= capacity) {
            return false;
        }
        int[] newData = new int[(capacity * 4)];
        int pos = 0;
        int readLimit = (this.writeCursor - this.readCursor) * 4;
        while (pos < readLimit) {
            int src = (this.readCursor % this.capacity) * 4;
            for (int e = 0; e < 4; e++) {
                newData[pos] = this.data[src];
                pos++;
                src++;
            }
            this.readCursor++;
        }
        this.writeCursor = pos / 4;
        this.readCursor = 0;
        this.capacity = capacity;
        this.data = newData;
        return true;
    }

    /**
     * With bit 16 set, a fresh empty segment replaces the old one; otherwise no segment is kept.
     */
    public synchronized void resetPendingSegment() {
        if ((this.flags & 16) != 0) {
            this.pendingSegment = new StrokeSegment(true);
        } else {
            this.pendingSegment = null;
        }
    }

    /**
     * Bounding box, in 1/32 units, of recently appended points and the time it began, so read can
     * report the area once maxDelay has elapsed.
     */
    class DirtyRect {
        Rect bounds = new Rect(0, 0, 0, 0);
        long dirtySince;
        int lastX;
        int lastY;
        int maxDelay;
        int maxExtent;

        DirtyRect(int maxDelay, int maxExtent) {
            this.maxExtent = maxExtent;
            this.maxDelay = maxDelay;
        }

        void addPoint(int x, int y) {
            // Skips the clear marker. A negative x, such as the Integer.MIN_VALUE end-of-stroke
            // record, empties the box.
            if (x != 2147483639) {
                if (x < 0) {
                    this.bounds.setEmpty();
                    return;
                }
                this.lastX = x;
                this.lastY = y;
                if (this.bounds.isEmpty()) {
                    this.dirtySince = SystemClock.uptimeMillis();
                    this.bounds.set(x, y, x + 1, y + 1);
                } else {
                    this.bounds.union(x, y);
                    // When width plus height exceeds maxExtent, the box restarts at this point
                    // with a new start time, so lastX and lastY report only the latest stretch of
                    // the stroke.
                    if (this.bounds.width() + this.bounds.height() > this.maxExtent) {
                        this.dirtySince = SystemClock.uptimeMillis();
                        this.bounds.set(x, y, x + 1, y + 1);
                    }
                }
            }
        }
    }
}
