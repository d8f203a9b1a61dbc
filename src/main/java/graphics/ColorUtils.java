package graphics;

import android.graphics.Matrix;

/** Matrix conversions for the GL ink renderers. */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The 2D affine matrix as a column-major 4x4 GL matrix.
     *
     * @param values scratch room for the matrix's nine values
     */
    public static float[] toGlMatrix(Matrix matrix, float[] values) {
        matrix.getValues(values);
        return new float[]{
                values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y], 0f, values[Matrix.MPERSP_0],
                values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y], 0f, values[Matrix.MPERSP_1],
                0f, 0f, 1f, 0f,
                values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], 0f, values[Matrix.MPERSP_2]};
    }
}
