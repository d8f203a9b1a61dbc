package app.bidi;

import java.text.Bidi;

/**
 * Puts text from logical into visual order, as a left-to-right text drawer needs it: runs are
 * reordered and right-to-left runs reversed. The run direction follows iText's: 2 left to right,
 * 3 right to left, anything else taken from the first strong character.
 */
public class BidiReorderer {
    public static final int RUN_DIRECTION_LTR = 2;
    public static final int RUN_DIRECTION_RTL = 3;

    private final int runDirection;

    public BidiReorderer() {
        this(0, 0);
    }

    public BidiReorderer(int runDirection, int options) {
        this.runDirection = runDirection;
    }

    public String reorder(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        int flags = runDirection == RUN_DIRECTION_RTL ? Bidi.DIRECTION_RIGHT_TO_LEFT
                : runDirection == RUN_DIRECTION_LTR ? Bidi.DIRECTION_LEFT_TO_RIGHT
                : Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;
        Bidi bidi = new Bidi(text, flags);
        if (bidi.isLeftToRight()) {
            return text;
        }
        int runs = bidi.getRunCount();
        byte[] levels = new byte[runs];
        String[] parts = new String[runs];
        for (int i = 0; i < runs; i++) {
            levels[i] = (byte) bidi.getRunLevel(i);
            String run = text.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
            parts[i] = (levels[i] & 1) == 1 ? new StringBuilder(run).reverse().toString() : run;
        }
        Bidi.reorderVisually(levels, 0, parts, 0, runs);
        StringBuilder out = new StringBuilder(text.length());
        for (String part : parts) {
            out.append(part);
        }
        return out.toString();
    }
}
