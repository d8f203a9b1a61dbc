/*
 * Previews a stamp that is being placed, copying only its name from the source stamp. On the first
 * point it creates a frame sized like the measure frame and centred on the touch. When a first tap
 * is given, it points the tail from the current point toward that tap in 45-degree steps. The
 * renderer and model-to-view matrix are only stored and returned through getters. The preview
 * finishes on touch up and at the start or end of a scale.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomStampImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

public class PendingStamp extends DaltetroDomStampImpl implements ActiveNode {
  private app.daltetro.render2.TransformMatrix mModelToViewMatrix;
  private elbetix.RenderTheme mRenderer;
  /**
   * Supplies the size of the frame created on the first point; the four-argument constructor is
   * the one that sets it.
   */
  private DaltetroDomRect mMeasureFrame;

  protected PendingStamp(
      DaltetroDomStamp stamp, elbetix.RenderTheme renderer, app.daltetro.render2.TransformMatrix matrix) {
    mRenderer = renderer;
    mModelToViewMatrix = matrix;
    setStampName(stamp.getStampName());
  }

  public PendingStamp(
      DaltetroDomStamp node,
      elbetix.RenderTheme renderer,
      app.daltetro.render2.TransformMatrix matrix,
      DaltetroDomRect measureFrame) {
    this(node, renderer, matrix);
    mMeasureFrame = measureFrame;
  }

  @Override
  public void wipeDelayedDrawingState() {}

  @Override
  public void acceptProducerVisitor(OperationVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
    visitor.execute(this);
  }

  public app.daltetro.render2.TransformMatrix getModelToViewMatrix() {
    return mModelToViewMatrix;
  }

  public elbetix.RenderTheme getRenderer() {
    return mRenderer;
  }

  @Override
  public void onNewPoint(
      MotionEvent lastPointModel,
      MotionEvent firstTap,
      float distanceX,
      float distanceY,
      Traversable origin) {
    // The frame is placed only once. Later points leave it where it is and can only change the
    // tail.
    if (getFrame() == null) {
      DaltetroDomRect newFrame = new DaltetroDomRect(mMeasureFrame);

      // cheesy handling of proper 'centering' for now. could get fancier later
      newFrame.setX(lastPointModel.getX() - mMeasureFrame.getWidth() / 2.0f);
      // A 100 by 60 measure frame and a touch at (200, 300) give a frame whose corner is at (150,
      // 270).
      newFrame.setY(lastPointModel.getY() - mMeasureFrame.getHeight() / 2.0f);

      setFrame(newFrame);
    }

    if (firstTap != null) {
      double radians = Math.atan2(firstTap.getY() - lastPointModel.getY(),
          firstTap.getX() - lastPointModel.getX());

      // normalize to [0, 360) and snap to multiples of 45 degrees
      float degrees = ((float) Math.toDegrees(radians) + 360.0f) % 360.0f;
      // Integer division rounds down to a step. A first tap at (100, 90) and a last point at (200,
      // 100) give atan2(-10, -100), about -174.3 degrees. That normalises to 185.7 and snaps to
      // 180.
      int snappedAngle = ((int) degrees) / 45;
      int angle = snappedAngle * 45;
      setTailAngleInDegrees(angle);
    }
  }

  @Override
  public void onScale(gesture.ScaleEvent scale) {}

  @Override
  public void onSingleTapUp(MotionEvent e) {
    // A null first tap places the frame without touching the tail angle.
    this.onNewPoint(e, null, 0, 0, null);
  }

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

  public boolean isFinishedOnTouchDown() {
    return false;
  }

  @Override
  public boolean isFinishedOnTouchUp() {
    return true;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return false;
  }
}
