/*
 * Checkmark glyph outline, parsed from path data and moved by the shared offset so the design
 * point (38, 50) sits at the origin. For example, the start point (35.769, 58.762) ends up at
 * (-2.231, 8.762).
 */
package app.stamp;

import android.graphics.Path;

import app.path.PathBuilder;

public class CheckmarkShape extends StampShape {
    private PathBuilder path = new PathBuilder();

    public CheckmarkShape() {
        path.parseData("M 35.769 58.762 C 35.169 58.762 34.596 58.518 34.183 58.083 L 28.088 51.689 C 27.253 50.812 27.286 49.426 28.162 48.591 C 29.038 47.755 30.426 47.79 31.259 48.665 L 35.768 53.395 L 46.706 41.916 C 47.541 41.041 48.928 41.007 49.804 41.841 C 50.679 42.676 50.714 44.062 49.878 44.938 L 37.354 58.083 C 36.94 58.516 36.367 58.762 35.769 58.762 Z ");
        // offsetMatrix is already built because the StampDrawable constructor runs before this
        // field initializer and this body.
        path.transform(offsetMatrix);
    }

    @Override
    public Path getPath() {
        return this.path.getPath();
    }

	/**
	 * Hands out the builder field itself, so changes made by a caller show up in this shape.
	 */
	@Override
	public PathBuilder getShapeBuilder() {
		return path;
	}

}
