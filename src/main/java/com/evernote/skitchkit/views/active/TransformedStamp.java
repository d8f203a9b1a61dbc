/*
 * Presents an existing stamp as moved and rotated while it is being manipulated, without changing
 * the stamp's own frame. Drags accumulate as translations in a matrix that starts as identity.
 * getFrame applies the renderer's model-to-view matrix and then that matrix to a copy of the base
 * frame. Rotation from scale events turns a tail angle kept here, which is reported in 45-degree
 * steps. Name, text, guids, colour and children come from the wrapped stamp, while setters for
 * frame, transform, children and extension do nothing.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroAffineTransform;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomStampImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * A stamp which transforms a base stamp by a given matrix
 *
 * This class stores two transforms:
 * getTransformMatrix: the total transform since the actual node was modified
 * getModelToViewMatrix: the matrix of the renderer. The actual frame of this stamp
 * must still be transformed to view space
 */

public class TransformedStamp extends DaltetroDomStampImpl implements ActiveNode {
  protected DaltetroDomStamp mStamp;
  /**
   * Changed only by onNewPoint, which translates it.
   */
  private app.daltetro.render2.TransformMatrix mTransformMatrix;
  private app.daltetro.render2.TransformMatrix mModelToViewMatrix;
  private app.daltetro.render2.TransformMatrix mViewToModelMatrix;
  /**
   * Overwritten on every getFrame call, so a frame returned earlier changes when getFrame is
   * called again.
   */
  private DaltetroDomRect mNewFrame;
  /**
   * Raw angle in degrees, which may sit between 45-degree steps. It starts from the stamp's angle
   * and is null if that was null.
   */
  private Integer mTailInDegrees;

  /*
   * Construct a transformed stamp.
   *
   * @param modelToViewMatrix The modelToViewmatrix
   */
  public TransformedStamp(DaltetroDomStamp stamp, app.daltetro.render2.TransformMatrix modelToViewMatrix) {
    mStamp = stamp;

    //Start with identity
    mTransformMatrix = new app.daltetro.render2.TransformMatrix();

    mModelToViewMatrix = modelToViewMatrix;
    mViewToModelMatrix = new app.daltetro.render2.TransformMatrix();
    // The inverse is a snapshot taken now and is only exposed through getViewtoModelMatrix.
    mModelToViewMatrix.invert(mViewToModelMatrix);

    //Reusable rect to reduce allocations
    mNewFrame = new DaltetroDomRect(mStamp.getFrame());
    mTailInDegrees = mStamp.getTailAngleInDegrees();
  }

  @Override
  public void onNewPoint(
      MotionEvent e,
      MotionEvent lastTap,
      float distanceX,
      float distanceY,
      Traversable origin) {
    // Distances are negated before translating, so distances of (-5, 0) shift the frame 5 units
    // right.
    mTransformMatrix.postTranslate(-distanceX, -distanceY);
  }

  @Override
  public void onSingleTapUp(MotionEvent e) {}

  @Override
  public void wipeDelayedDrawingState() {}

  @Override
  public void acceptProducerVisitor(OperationVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public void acceptVisitor(DaltetroDomVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public CopyOnWriteArrayList<DaltetroDomNode> getChildren() {
    return mStamp.getChildren();
  }

  @Override
  public void setChildren(CopyOnWriteArrayList<DaltetroDomNode> children) {}

  @Override
  public drawing.CanvasColor getColor() {
    return mStamp.getColor();
  }

  @Override
  public Map<Object, Object> getExtension() {
    return mStamp.getExtension();
  }

  @Override
  public void setExtension(Map<Object, Object> extension) {}

  @Override
  public DaltetroDomRect getFrame() {
    //Get base frame
    DaltetroDomRect baseFrame = mStamp.getFrame();

    //Copy to reusable rectangle
    mNewFrame.setX(baseFrame.getX());
    mNewFrame.setY(baseFrame.getY());
    mNewFrame.setHeight(baseFrame.getHeight());
    mNewFrame.setWidth(baseFrame.getWidth());

    //Transform
    mModelToViewMatrix.mapRect(mNewFrame);
    // The drag translation is applied after the model-to-view step, so it moves the frame in view
    // units. With a pure scale of 2, a base x of 10 becomes 20, then 25 after the drag above.
    mTransformMatrix.mapRect(mNewFrame);

    return mNewFrame;
  }

  @Override
  public void setFrame(DaltetroDomRect frame) {}

  @Override
  public String getGuid() {
    return mStamp.getGuid();
  }

  @Override
  public void setGuid(String newGuid) {
    mStamp.setGuid(newGuid);
  }

  @Override
  public String getLabelGuid() {
    return mStamp.getLabelGuid();
  }

  @Override
  public void setLabelGuid(String guid) {
    mStamp.setLabelGuid(guid);
  }

  /*
   * Get the model to view matrix, but don't include the transform matrix
   */
  public app.daltetro.render2.TransformMatrix getModelToViewMatrix() {
    return mModelToViewMatrix;
  }

  @Override
  public String getStampName() {
    return mStamp.getStampName();
  }

  @Override
  public void setStampName(String file) {
    mStamp.setStampName(file);
  }

  @Override
  public boolean hasTail() {
    return mStamp.hasTail();
  }

  @Override
  public Integer getTailAngleInDegrees() {
    if (mTailInDegrees == null) {
      return null;
    } else {
      // Integer division drops the remainder toward zero, so 100 reports 90 and 44 reports 0.
      return (mTailInDegrees / 45) * 45;
    }
  }

  @Override
  public void setTailAngleInDegrees(Integer angle) {
    // Stored unsnapped; snapping happens only when the angle is read.
    mTailInDegrees = angle;
  }

  @Override
  public boolean hasText() {
    return mStamp.hasText();
  }

  @Override
  public String getText() {
    return mStamp.getText();
  }

  @Override
  public void setText(String contents) {
    // Line breaks are removed before the text reaches the stamp, so "a", a line break and "b" are
    // stored as "ab".
    mStamp.setText(contents.replace("\n", ""));
  }

  @Override
  public DaltetroAffineTransform getTransform() {
    return mStamp.getTransform();
  }

  @Override
  public void setTransform(DaltetroAffineTransform transform) {}

  // Get the total transformation since the last stamp update was performed
  public app.daltetro.render2.TransformMatrix getTransformMatrix() {
    return mTransformMatrix;
  }

  @Override
  public String getType() {
    return mStamp.getType();
  }

  public app.daltetro.render2.TransformMatrix getViewtoModelMatrix() {
    return mViewToModelMatrix;
  }

  @Override
  public boolean hasChildren() {
    return mStamp.hasChildren();
  }

  @Override
  public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public DaltetroDomStamp getWrappedNode() {
    return mStamp;
  }

  @Override
  public void setGuid(UUID guid) {
    mStamp.setGuid(guid);
  }

  @Override
  public void finish() {}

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

  /**
   * Finishes on touch down as well as on touch up and at the start or end of a scale.
   */
  public boolean isFinishedOnTouchDown() {
    return true;
  }

  @Override
  public boolean isFinishedOnTouchUp() {
    return true;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return true;
  }

  @Override
  public void onScale(gesture.ScaleEvent scale) {
    if (mTailInDegrees != null && scale != null) {
      // Each whole unit of rotation turns the tail by 10 degrees, and the fraction is dropped. A
      // tail at 350 with rotation 2.7 becomes 370, and (370 + 360) % 360 brings it back to 10.
      mTailInDegrees += (((int) scale.getRotation()) * 10);
      mTailInDegrees = (mTailInDegrees + 360) % 360;
    }
  }

  @Override
  public boolean renderTextOnRight() {
    if (hasTail()) {
      int angle = (getTailAngleInDegrees() + 360) % 360;
      // Tails within 45 degrees of zero keep the text off the right: 30 or 320 give false, while
      // 90 gives true.
      if (angle >= 315 || angle <= 45) {
        return false;
      } else {
        return true;
      }
    }
    // A stamp without a tail always renders its text on the right.
    return true;
  }
}
