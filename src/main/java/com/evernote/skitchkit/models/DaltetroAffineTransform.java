/*
 * Holds six affine coefficients, starting as identity, and converts them to and from an Android
 * Matrix.
 */
package com.evernote.skitchkit.models;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * An affine transform stored with a node: x' = a*x + c*y + tx, y' = b*x + d*y + ty.
 */
public class DaltetroAffineTransform implements Serializable {
    private float a = 1;
    private float b;
    private float c;
    private float d = 1;
    private float tx;
    private float ty;

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        // This is the row-major 3x3 layout, with a, c, tx in the first row and b, d, ty in the
        // second; for example, a=2, d=2 and tx=5 maps (1,1) to (7,2).
        matrix.setValues(new float[] {a, c, tx, b, d, ty, 0, 0, 1});
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // Only the six affine entries are read; the matrix's perspective entries are dropped.
        a = v[Matrix.MSCALE_X];
        c = v[Matrix.MSKEW_X];
        tx = v[Matrix.MTRANS_X];
        b = v[Matrix.MSKEW_Y];
        d = v[Matrix.MSCALE_Y];
        ty = v[Matrix.MTRANS_Y];
    }
}
