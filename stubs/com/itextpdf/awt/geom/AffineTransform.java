// Stand-in for iText's copy of the AWT transform: the JDK's own, whose factories return this type.
package com.itextpdf.awt.geom;

/**
 * Unlike iText's own copy, which stands alone, this extends the JDK class, so it passes wherever
 * that type is taken.
 */
public class AffineTransform extends java.awt.geom.AffineTransform {

    public AffineTransform() {
    }

    public AffineTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        super(m00, m10, m01, m11, m02, m12);
    }

    public AffineTransform(float m00, float m10, float m01, float m11, float m02, float m12) {
        super(m00, m10, m01, m11, m02, m12);
    }

    public static AffineTransform getTranslateInstance(double tx, double ty) {
        AffineTransform t = new AffineTransform();
        t.setToTranslation(tx, ty);
        return t;
    }

    public static AffineTransform getScaleInstance(double sx, double sy) {
        AffineTransform t = new AffineTransform();
        t.setToScale(sx, sy);
        return t;
    }

    public static AffineTransform getRotateInstance(double theta) {
        AffineTransform t = new AffineTransform();
        t.setToRotation(theta);
        return t;
    }
}
