/*
 * Glyph for the perfect stamp, built from explicit cubic segments in a small box of about 20 by 20
 * units, from x -0.174 to 20.083 and y -0.424 to 19.717. It does not use the shared 100-unit
 * offset. Instead it moves its own point (9, 9) to the origin, so it centres on the origin like
 * the offset shapes.
 */
package app.stamp;

import android.graphics.Matrix;
import android.graphics.Path;

import app.path.PathBuilder;

public class PerfectShape extends StampShape {
    private PathBuilder path = new PathBuilder();

    public PerfectShape() {
        // The outline starts and ends at (5.052, 5.498), which maps to (-3.948, -3.502) after the
        // translation below.
        path.moveTo(5.052f, 5.498f);
        path.cubicTo(5.566f, 5.506f, 5.99f, 5.379f, 6.337f, 5.104f);
        path.cubicTo(6.743f, 4.782f, 7.143f, 4.433f, 7.478f, 4.04f);
        path.cubicTo(9.035f, 2.202f, 10.828f, 0.712f, 13.23f, 0.144f);
        path.cubicTo(15.627f, -0.424f, 18.348f, 0.754f, 19.486f, 2.833f);
        path.cubicTo(20.033f, 3.833f, 20.083f, 4.913f, 19.919f, 6.021f);
        path.cubicTo(19.73f, 7.283f, 19.229f, 8.417f, 18.49f, 9.445f);
        path.cubicTo(17.855f, 10.332f, 17.165f, 11.177f, 16.523f, 12.059f);
        path.cubicTo(15.53f, 13.422f, 14.711f, 14.877f, 14.26f, 16.519f);
        path.cubicTo(14.101f, 17.1f, 14.084f, 17.689f, 14.133f, 18.287f);
        path.cubicTo(14.149f, 18.467f, 14.142f, 18.653f, 14.112f, 18.834f);
        path.cubicTo(14.036f, 19.328f, 13.688f, 19.635f, 13.184f, 19.676f);
        path.cubicTo(12.662f, 19.717f, 12.155f, 19.615f, 11.667f, 19.441f);
        path.cubicTo(9.669f, 18.719f, 7.725f, 17.881f, 5.907f, 16.764f);
        path.cubicTo(4.469f, 15.879f, 3.155f, 14.85f, 2.046f, 13.573f);
        path.cubicTo(0.982f, 12.348f, 0.207f, 10.973f, 0.041f, 9.331f);
        path.cubicTo(-0.174f, 7.174f, 0.41f, 5.275f, 2.034f, 3.781f);
        path.cubicTo(2.939f, 2.947f, 4.008f, 2.617f, 5.231f, 2.937f);
        path.cubicTo(5.389f, 2.978f, 5.545f, 3.042f, 5.694f, 3.115f);
        path.cubicTo(6.106f, 3.314f, 6.383f, 3.624f, 6.421f, 4.096f);
        path.cubicTo(6.46f, 4.584f, 6.183f, 4.906f, 5.804f, 5.142f);
        path.cubicTo(5.586f, 5.279f, 5.336f, 5.365f, 5.052f, 5.498f);
        path.close();

        // A local matrix is used here because offsetMatrix's (-38, -50) shift suits the 100-unit
        // design space, and it would push this small shape far off centre.
        Matrix matrix = new Matrix();
        matrix.postTranslate(-9f, -9f);
        path.transform(matrix);
    }

    @Override
    public Path getPath() {
        return this.path.getPath();
    }


	/**
	 * Exposes the builder field itself, not a copy.
	 */
	@Override
	public PathBuilder getShapeBuilder() {
		return path;
	}
}
