// Stand-in for iText's BaseColor: an ARGB colour, handed to OpenPDF as an AWT colour.
package com.itextpdf.text;

public class BaseColor {
    public static final BaseColor WHITE = new BaseColor(255, 255, 255);
    public static final BaseColor LIGHT_GRAY = new BaseColor(192, 192, 192);
    public static final BaseColor GRAY = new BaseColor(128, 128, 128);
    public static final BaseColor DARK_GRAY = new BaseColor(64, 64, 64);
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);
    public static final BaseColor RED = new BaseColor(255, 0, 0);
    public static final BaseColor PINK = new BaseColor(255, 175, 175);
    public static final BaseColor ORANGE = new BaseColor(255, 200, 0);
    public static final BaseColor YELLOW = new BaseColor(255, 255, 0);
    public static final BaseColor GREEN = new BaseColor(0, 255, 0);
    public static final BaseColor MAGENTA = new BaseColor(255, 0, 255);
    public static final BaseColor CYAN = new BaseColor(0, 255, 255);
    public static final BaseColor BLUE = new BaseColor(0, 0, 255);

    private final int argb;

    /** Takes 0xAARRGGBB. */
    public BaseColor(int argb) {
        this.argb = argb;
    }

    public BaseColor(int red, int green, int blue, int alpha) {
        // Each value is cut to its low eight bits here, so 256 becomes 0 and -1 becomes 255, where
        // iText's BaseColor throws IllegalArgumentException for any value outside 0 to 255.
        this(((alpha & 0xff) << 24) | ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff));
    }

    public BaseColor(int red, int green, int blue) {
        this(red, green, blue, 255);
    }

    public BaseColor(float red, float green, float blue) {
        this((int) (red * 255 + .5f), (int) (green * 255 + .5f), (int) (blue * 255 + .5f));
    }

    public int getRGB() {
        return argb;
    }

    public int getAlpha() {
        return (argb >>> 24) & 0xff;
    }

    java.awt.Color toAwt() {
        return new java.awt.Color(argb, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseColor && ((BaseColor) o).argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }
}
