/*
 * Declares what a document view offers for gesture handling: scrolling, rectangle selection, drag
 * start, point containment and hit testing, lookup of transform matrices and documents by page or
 * position, and a node count. hitTest may reject input with IllegalArgumentException.
 */
package app.path;

import android.graphics.PointF;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import app.daltetro.render2.TransformMatrix;

public interface DocumentView {

	public abstract void scrollBy(int x, int y);

	public abstract void selectRect(float x1, float y1, float x2, float y2);

	public abstract void startDrag(float x, float y);

	public abstract boolean containsPoint(PointF point);

	public abstract int hitTest(float x, float y) throws IllegalArgumentException;

	public abstract TransformMatrix getPageView(int page);

	public abstract DaltetroDomDocument getDocument(int page);

	public abstract TransformMatrix getPageAt(int pos);

	public abstract int getNodeCount();

}
