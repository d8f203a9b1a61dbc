/*
 * Holds one arrow-shaped tail outline, built once and shifted by the inherited offsetMatrix, and
 * hands out copies rotated about the origin by a whole number of degrees.
 */
package app.stamp;

import android.graphics.Matrix;
import android.graphics.Path;

import app.fonts.SvgPathParser;
import app.path.PathBuilder;

/**
 * Tail of a stamp, rotated around the stamp's center.
 */
public class StampTail extends StampDrawable {

    private PathBuilder arrowShape = new PathBuilder();
    private Path transformedPath;
    // rotation matrix
    private Matrix matrix;

    public StampTail() {
        // Before the offset, the arrow's body spans x 58 to 74.553 and y 35 to 65, and its tip is
        // at (86.553, 50).
        arrowShape.moveTo(74.553f, 65.0f);
        arrowShape.lineTo(58f, 65.0f);
        arrowShape.lineTo(58f, 35.0f);
        arrowShape.lineTo(74.553f, 35.0f);
        arrowShape.lineTo(86.553f, 50f);
        arrowShape.close();
        arrowShape.transform(offsetMatrix);
        transformedPath = new Path();
        matrix = new Matrix();
    }

    @Override
    public Path getPath() {
        return arrowShape.getPath();
    }

    @Override
    public PathBuilder getShapeBuilder() {
        return arrowShape;
    }

    /**
     * Returns a new parser on each call, so earlier results are not overwritten.
     */
    public SvgPathParser getRotatedText(int angleInDegrees) {
        SvgPathParser tailShape = new SvgPathParser();
        tailShape.parseData(arrowShape.toString());
        matrix.reset();
        matrix.postRotate(angleInDegrees);
        tailShape.transform(matrix);
        return tailShape;
    }

    /**
     * Reuses one Path and one Matrix, so each call overwrites the path returned by the previous
     * call; use the result before asking for another angle.
     */
    public Path getRotatedPath(int angleInDegrees) {
        matrix.reset();
        matrix.postRotate(angleInDegrees);
        transformedPath.set(arrowShape.getPath());
        transformedPath.transform(matrix);
        return transformedPath;
    }
}
