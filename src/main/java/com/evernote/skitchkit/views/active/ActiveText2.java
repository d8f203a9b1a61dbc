/*
 * Stands in for an existing text node while it is dragged or scaled. It keeps its own origin and a
 * copied font, so the node's own origin and font object are not changed here. Drags arrive as
 * distances, which are applied in the space reached through the model-to-view matrix and mapped
 * back with its inverse. Scale events resize the copied font.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

public class ActiveText2 extends ActiveText {

  private app.daltetro.render2.TransformMatrix mModelToViewmatrix;
  private app.daltetro.render2.TransformMatrix mViewToModelMatrix;
  private DaltetroDomText mText;
  private DaltetroDomPoint mNewOrigin;
  /**
   * Last scale factor applied, kept so that repeated events carrying the same factor are skipped.
   */
  private float mCurScaleFactor = 1; // current Scale amount of the transform

  //Contructor for drawing text mode
  public ActiveText2(DaltetroDomText node, app.daltetro.render2.TransformMatrix matrix) {
    mModelToViewmatrix = matrix;
    mViewToModelMatrix = new app.daltetro.render2.TransformMatrix();
    // The inverse is computed once here, so it reflects the matrix as it stood at construction.
    mModelToViewmatrix.invert(mViewToModelMatrix);
    mText = node;
    mNewOrigin = node.getOrigin();
    setStrokeColor(node.getStrokeColor());
    setFillColor(node.getFillColor());
    setLineWidth(node.getLineWidth());

    setText(node.getText());
    setTextStyle(node.getTextStyle());

    DaltetroDomFont font = node.getFont();

    //Make a copy of the font (in case we scale)
    font = new DaltetroDomFont(font);
    font.setSize(font.getSize());
    setFont(font);
  }

  @Override
  public void acceptProducerVisitor(OperationVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public DaltetroDomPoint getOrigin() {
    return mNewOrigin;
  }

  @Override
  public void onNewPoint(
      MotionEvent e,
      MotionEvent lastTap,
      float distanceX,
      float distanceY,
      Traversable origin) {
    float[] adjustmentVector = new float[] {distanceX, distanceY};

    // need 'view' point (i.e. unzoomed) to properly assign it in the model
    DaltetroDomPoint viewOrigin = new DaltetroDomPoint(getOrigin());
    mModelToViewmatrix.mapPoint(viewOrigin);
    // With a model-to-view matrix that only scales by 2, origin (10, 10) maps to (20, 20).
    // Distances (4, -6) move it to (16, 26), which maps back to (8, 13).
    viewOrigin.translate(-adjustmentVector[0], -adjustmentVector[1]);

    // map this back into the model
    mViewToModelMatrix.mapPoint(viewOrigin);
    // A new point replaces mNewOrigin rather than mutating it, so the wrapped node's origin stays
    // untouched. Because the next drag starts from getOrigin, successive moves accumulate.
    mNewOrigin = viewOrigin;
  }

  @Override
  public void onScale(gesture.ScaleEvent scale) {

    if (scale == null) {
      return;
    }

    if (mCurScaleFactor == scale.getScaleFactor()) {
      return;
    }

    mCurScaleFactor = scale.getScaleFactor();

    DaltetroDomFont font = getFont();
    float origSize = getFont().getSize();

    // Multiplies the copied font's current size, so a factor of 1.5 turns 20 into 30.
    font.setSize(origSize * scale.getScaleFactor());
  }

  @Override
  public DaltetroDomText getWrappedNode() {
    return mText;
  }

  @Override
  public boolean isFinishedOnTouchUp() {
    return true;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return true;
  }
}
