package drawing;

import android.graphics.Color;

/**
 * The markup palette. Each color has a translucent highlighter twin of the same RGB (alpha 0.4),
 * used by the marker.
 */
public enum CanvasColor {
    PINK(0xFFEC008C),
    RED(0xFFE7212A),
    ORANGE(0xFFF7941D),
    YELLOW(0xFFFFDE00),
    GREEN(0xFF39B54A),
    BLUE(0xFF2A7BDE),
    WHITE(0xFFFFFFFF),
    BLACK(0xFF000000),
    PINK_HIGHLIGHTER(0x66EC008C),
    RED_HIGHLIGHTER(0x66E7212A),
    ORANGE_HIGHLIGHTER(0x66F7941D),
    YELLOW_HIGHLIGHTER(0x66FFDE00),
    GREEN_HIGHLIGHTER(0x6639B54A),
    BLUE_HIGHLIGHTER(0x662A7BDE),
    WHITE_HIGHLIGHTER(0x66FFFFFF),
    BLACK_HIGHLIGHTER(0x66000000);

    private final int argb;

    CanvasColor(int argb) {
        this.argb = argb;
    }

    public int argb() {
        return argb;
    }

    /** The color with its alpha cleared, for comparing RGB alone. */
    public int zeroedArgb() {
        return Color.argb(0, Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    public boolean isHighlighter() {
        return Color.alpha(argb) != 0xFF;
    }

    /** The translucent twin of this color; a highlighter color is its own twin. */
    public CanvasColor getHighlighterColor() {
        return isHighlighter() ? this : valueOf(name() + "_HIGHLIGHTER");
    }
}
