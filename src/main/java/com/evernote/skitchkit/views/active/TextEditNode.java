/*
 * Drives on-screen editing of a text node. The constructor puts the drawing view into full-screen
 * text edit and opens a text editor over the view's frame layout, with this node as the editor's
 * listener. A first tap places the text origin in model space and starts editing. Each change from
 * the editor is written into the node, with the origin shifted for right-to-left text. A tap
 * outside the editor ends editing and asks the view to apply its current operation. Positions and
 * sizes move between model and view space through the renderer's model-to-view matrix.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import app.daltetro.render3.CanvasHost;
import app.textmeasure.TextBoundsMeasurer;
import app.textmeasure.TextMeasurer;
import app.textmeasure.TextMeasurerFactory;

import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroEditModeNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

public class TextEditNode
    implements DaltetroEditModeNode, ActiveNode, TextEditor.EditorListener {
  protected TextEditor editor;
  /**
   * Latest text from the editor. startEdit loads it into the editor, so reopening shows the last
   * edit rather than originalText.
   */
  protected String currentText;

  // the text as it was when editing started
  protected String originalText;
  protected DaltetroDomText text;

  /**
   * onTextChange casts this to TextBoundsMeasurer, so the factory must produce that type.
   */
  protected TextMeasurer textMeasurer;
  protected DaltetroActiveDrawingView drawingView;
  /**
   * Copy of the node's origin at construction. It is replaced by the tapped model point when
   * editing starts from a tap.
   */
  protected DaltetroDomPoint editOrigin;
  private app.daltetro.render2.TransformMatrix modelToViewMatrix;
  /**
   * Inverse of the renderer matrix, computed once in the constructor and used to map taps into
   * model space.
   */
  private app.daltetro.render2.TransformMatrix viewToModelMatrix;
  // view-space origin recorded the first time editing starts
  private DaltetroDomPoint startOrigin;

  public TextEditNode(DaltetroDomText text, DaltetroActiveDrawingView drawingView) {
    this.drawingView = drawingView;
    this.drawingView.enterFullScreenTextEdit();

    if (drawingView != null) {
      editor = new TextEditor(this.drawingView.getFrameLayout());
      editor.setEditorListener(this);
    }

    this.text = text;
    currentText = this.text.getText();
    originalText = this.text.getText();
    modelToViewMatrix = ((CanvasHost) this.drawingView.getRenderer()).getModelToViewMatrix();
    viewToModelMatrix = new app.daltetro.render2.TransformMatrix();
    modelToViewMatrix.invert(viewToModelMatrix);
    textMeasurer = new TextMeasurerFactory(((CanvasHost) this.drawingView.getRenderer()).getModelToViewMatrix()).createMeasurer();

    if (this.text.getOrigin() != null) {
      editOrigin = new DaltetroDomPoint(this.text.getOrigin());
    }
  }

  public String getOriginalText() {
    return originalText;
  }

  @Override
  public void acceptProducerVisitor(OperationVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
    visitor.execute(this);
  }

  public DaltetroDomPoint getStartOrigin() {
    return startOrigin;
  }

  public DaltetroDomText getTextNode() {
    return text;
  }

  public DaltetroDomPoint getEditOrigin() {
    return editOrigin;
  }

  @Override
  public void wipeDelayedDrawingState() {}

  protected void positionEditor(DaltetroDomPoint origin) {
    // reuse the current transform matrix for translating the location
    app.daltetro.render2.TransformMatrix renderer = ((CanvasHost) drawingView.getRenderer()).getModelToViewMatrix();
    DaltetroDomPoint positionedOrigin = new DaltetroDomPoint(origin);
    // Maps a copy, so the model origin passed in is not changed.
    renderer.mapPoint(positionedOrigin);

    editor.setPosition(positionedOrigin.getX(), positionedOrigin.getY());
  }

  protected void scaleEditor(float fontSize) {
    // reuse the current transform matrix for translating the location
    app.daltetro.render2.TransformMatrix renderer = ((CanvasHost) drawingView.getRenderer()).getModelToViewMatrix();
    // A 12-point font at a matrix scale of 1.5 gives the editor a text size of 18.
    editor.setTextSize(renderer.getScale() * fontSize);
  }

  @Override
  public void finish() {
    if (editor != null) {
      editor.dismiss();
      drawingView.exitFullScreenTextEdit();
    }
  }

  public String getText() {
    return currentText;
  }

  @Override
  public DaltetroDomNode getWrappedNode() {
    return text;
  }

  @Override
  public void onScale(gesture.ScaleEvent scale) {
    DaltetroDomFont font = text.getFont();
    float fontSize = font.getSize();

    // Multiplies the node's current font size, so factors of 2 and then 1.5 turn 10 into 30. The
    // editor is then resized to match.
    font.setSize(fontSize * scale.getScaleFactor());
    if (editor != null) {
      scaleEditor(font.getSize());
      editor.refreshLayout();
    }
  }

  @Override
  public void onSingleTapUp(MotionEvent e) {
    // The first tap places the text and opens the editor. Once editing is under way, taps inside
    // the editor are left to it.
    if (!editor.isEditing()) {
      DaltetroDomPoint origin = new DaltetroDomPoint(e);
      viewToModelMatrix.mapPoint(origin);
      text.setOrigin(origin);
      editOrigin = origin;
      startEdit(drawingView);
      drawingView.getViewState().setActiveNode(text);
    } else {
      if (!editor.isTouchInside(e)) {
        finish();
        // The editor is closed first, then the view applies its current operation.
        drawingView.applyCurrentOperation();
      }
    }
  }

  /*
   * called whenever user changes text. We need to know if we need to adjust the
   * origin of for right to left
   */
  @Override
  public void onTextChange(String newText) {
    // Direction is recomputed from every new string, so a change of script can flip it.
    text.setDirection(DaltetroDomText.TextDirection.getDirectionFromText(newText));

    if (text.getDirection() == DaltetroDomText.TextDirection.RIGHT_TO_LEFT) {
      // we need the current measurement so we can construct a measurement to measure the difference
      DaltetroDomPoint origSize = ((TextBoundsMeasurer) textMeasurer).getTransformedSize(text);

      text.setText(newText);
      // Only the width difference matters. If the measured width grows from 80 to 95, delta is 15
      // and an origin x of 200 moves to 185, keeping the right edge at 280.
      float[] delta = {((TextBoundsMeasurer) textMeasurer).getTransformedSize(text).getX() - origSize.getX(), 0.0F};
      text.getOrigin().translate(-delta[0], delta[1]);
      // Moves the editor so it follows the shifted origin.
      positionEditor(text.getOrigin());
    } else {
      text.setText(newText);
    }

    currentText = newText;
    drawingView.getViewState().updateContextualPopupView();
  }

  @Override
  public void startEdit(DaltetroActiveDrawingView drawingView) {
    // Calling this again while already editing does nothing.
    if (!editor.isEditing()) {
      editor.prepare();

      editor.setText(currentText);
      editor.setTextStyle(text.getTextStyle());
      scaleEditor(text.getFont().getSize());

      DaltetroDomPoint origin = text.getOrigin();

      // Recorded in view space on the first edit only, so getStartOrigin keeps the position from
      // when editing began, even after right-to-left shifts.
      if (startOrigin == null) {
        app.daltetro.render2.TransformMatrix renderer = ((CanvasHost) this.drawingView.getRenderer()).getModelToViewMatrix();
        DaltetroDomPoint positionedOrigin = new DaltetroDomPoint(origin);
        renderer.mapPoint(positionedOrigin);
        startOrigin = positionedOrigin;
      }

      positionEditor(text.getOrigin());

      editor.setEditorListener(this);
      editor.show();
    }
  }

  /**
   * Empty, so ordinary DOM traversals skip this node; only the current-drawing visitor acts on it.
   */
  @Override
  public void acceptVisitor(DaltetroDomVisitor visitor) {}

  /**
   * Editing survives drags, scale gestures and touch ups.
   */
  @Override
  public boolean isDraggableWhileDrawing() {
    return true;
  }

  @Override
  public boolean isFinishedOnNewScale() {
    return false;
  }

  @Override
  public boolean isFinishedOnScaleEnd() {
    return false;
  }

  @Override
  public boolean isFinishedOnTouchUp() {
    return false;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return true;
  }

  @Override
  public void onNewPoint(
      MotionEvent e,
      MotionEvent lastTap,
      float distanceX,
      float distanceY,
      Traversable origin) {}
}
