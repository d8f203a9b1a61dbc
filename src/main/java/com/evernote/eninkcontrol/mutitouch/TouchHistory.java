package com.evernote.eninkcontrol.mutitouch;

import android.view.MotionEvent;

/**
 * Walks the samples of a move event, historical ones first and the current one last, in batches
 * of up to 50: points[j] holds x, y pairs for the pointer at index j and sampleTime the time of
 * each sample; sampleFlags is the number of samples in the batch.
 */
class TouchHistory {
    static final int MAX_POINTERS = 20;
    static final int MAX_SAMPLES = 50;

    int cursor;
    int historySize;
    int pointerCount;
    final int[] pointerIds = new int[MAX_POINTERS];
    final float[][] points = new float[MAX_POINTERS][MAX_SAMPLES * 2];
    final long[] sampleTime = new long[MAX_SAMPLES];
    int sampleFlags;

    /** Gathers the next batch; true once the batch ends with the event's current sample. */
    boolean advance(MotionEvent e) {
        int n = 0;
        while (cursor <= historySize && n < MAX_SAMPLES) {
            boolean historical = cursor < historySize;
            for (int p = 0; p < pointerCount; p++) {
                points[p][n * 2] = historical ? e.getHistoricalX(p, cursor) : e.getX(p);
                points[p][n * 2 + 1] = historical ? e.getHistoricalY(p, cursor) : e.getY(p);
            }
            sampleTime[n] = historical ? e.getHistoricalEventTime(cursor) : e.getEventTime();
            n++;
            cursor++;
        }
        sampleFlags = n;
        return cursor > historySize;
    }
}
