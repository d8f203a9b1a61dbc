// Stand-in for iText's Rectangle, kept as an OpenPDF rectangle.
package com.itextpdf.text;

public class Rectangle {
    final com.lowagie.text.Rectangle rect;

    public Rectangle(float llx, float lly, float urx, float ury) {
        this(new com.lowagie.text.Rectangle(llx, lly, urx, ury));
    }

    public Rectangle(float urx, float ury) {
        this(new com.lowagie.text.Rectangle(urx, ury));
    }

    Rectangle(com.lowagie.text.Rectangle rect) {
        this.rect = rect;
    }

    /** The OpenPDF rectangle behind this one. */
    public com.lowagie.text.Rectangle unwrap() {
        return rect;
    }

    public static Rectangle wrap(com.lowagie.text.Rectangle rect) {
        return rect == null ? null : new Rectangle(rect);
    }

    public float getLeft() {
        return rect.getLeft();
    }

    public float getRight() {
        return rect.getRight();
    }

    public float getTop() {
        return rect.getTop();
    }

    public float getBottom() {
        return rect.getBottom();
    }

    public float getWidth() {
        return rect.getWidth();
    }

    public float getHeight() {
        return rect.getHeight();
    }

    public void setLeft(float llx) {
        rect.setLeft(llx);
    }

    public void setRight(float urx) {
        rect.setRight(urx);
    }

    public void setTop(float ury) {
        rect.setTop(ury);
    }

    public void setBottom(float lly) {
        rect.setBottom(lly);
    }

    public int getRotation() {
        return rect.getRotation();
    }

    public void setRotation(int rotation) {
        rect.setRotation(rotation);
    }

    /** This rectangle turned a quarter: width and height swapped. */
    public Rectangle rotate() {
        return new Rectangle(rect.rotate());
    }
}
