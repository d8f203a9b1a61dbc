/*
 * Records a single touch position and turns it into a one-pixel diagonal path, so that a dot is
 * drawn with the canvas's current colour and matrix-adjusted line width. Both the colour and the
 * width are read once, at construction. Each touch callback overwrites the point, and the path is
 * rebuilt from the last one whenever it is requested. The dot finishes when a scale gesture starts
 * or ends.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Point;
import android.view.MotionEvent;

import app.markup.DocumentCanvas;
import app.path.PathBuilder;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

public class ActiveDot extends ActiveVectorBase {

  public static final int DOT_SLOP = 1;
  /**
   * Set only by onNewPoint or onSingleTapUp, with its coordinates truncated to int; one of them
   * must run before getEnumerablePath reads it.
   */
  private Point mTouchPoint;

  public ActiveDot(DocumentCanvas editor) {
    setLineWidth(editor.getMatrixAdjustedLineWidth());
    setStrokeColor(new DaltetroDomColor(editor.getCurrentlySelectedColor()));
  }

  @Override
  public void acceptProducerVisitor(OperationVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public PathBuilder getEnumerablePath() {
    PathBuilder path = new PathBuilder();

    // Need to insert slight slop to ensure that drawing even occurs
    path.moveTo(mTouchPoint.x, mTouchPoint.y);
    // A touch at (10.7, 20.2) becomes the segment from (10, 20) to (11, 21).
    path.lineTo(mTouchPoint.x + DOT_SLOP, mTouchPoint.y + DOT_SLOP);

    return path;
  }

  @Override
  public void onNewPoint(
      MotionEvent e,
      MotionEvent lastTap,
      float distanceX,
      float distanceY,
      Traversable origin) {
    mTouchPoint = new Point((int) e.getX(), (int) e.getY());
  }

  @Override
  public void onSingleTapUp(MotionEvent e) {
    mTouchPoint = new Point((int) e.getX(), (int) e.getY());
  }

  @Override
  public void wipeDelayedDrawingState() {}

  @Override
  public void finish() {}

  @Override
  public DaltetroDomNode getWrappedNode() {
    return null;
  }

  @Override
  public boolean isDraggableWhileDrawing() {
    return false;
  }

  @Override
  public boolean isFinishedOnNewScale() {
    return true;
  }

  @Override
  public boolean isFinishedOnScaleEnd() {
    return true;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return false;
  }

  @Override
  public void onScale(gesture.ScaleEvent scale) {}
}
