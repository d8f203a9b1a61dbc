/*
 * Adds up vertical movement and reports a direction once one unbroken run passes about 5 mm (true
 * for growing positions); a reversal restarts the run.
 */
package com.evernote.ui.skittles;

import query.OptionalValue;
import com.evernote.ui.helper.NetworkUtils;

public class SwipeTracker {
    // number of pixels in 5 mm of vertical screen distance
    private final int threshold = (int) (NetworkUtils.getDisplayMetrics().ydpi / 25.4f * 5 + 0.5f);
    private int accumulated = 0;

    public void reset() {
        accumulated = 0;
    }

    public OptionalValue<Boolean> track(final int current, final int last) {
        final int delta = current - last;
        // A zero delta keeps the current run.
        if (delta * accumulated < 0) {
            accumulated = delta;
        } else {
            accumulated += delta;
        }
        return Math.abs(accumulated) <= threshold ? OptionalValue.empty() : OptionalValue.of(accumulated > 0);
    }
}
