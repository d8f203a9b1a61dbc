/*
 * Wraps the canvas's current active node in a translate view and forwards visitors to it. The
 * factory builds that view with zero offsets and the current model-to-view transform. The most
 * recent scale event is stored by onScale and handed to every child just before each visit, so
 * each child is brought up to date right before it is visited. Touch input is ignored. The group
 * reports finished only when a scale gesture ends, not when one starts or on touch up.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import app.markup.DocumentCanvas;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Group of active nodes that passes the latest scale on to each node before visiting it.
 */
public class ActiveNodeGroup implements ActiveNode {

  /**
   * Holds the single node added in the constructor. getNodes hands out this same collection, so
   * callers can change its contents.
   */
  private Collection<ActiveNode> nodes = new ArrayList<ActiveNode>(1);
  /**
   * Null until onScale is first called; children visited before then are passed null.
   */
  private gesture.ScaleEvent scale;

  public ActiveNodeGroup(NodeFactory factory, DocumentCanvas drawingView) {
    DaltetroDomNode activeNode = drawingView.getActiveNode();
    app.daltetro.render2.TransformMatrix matrix = drawingView.getModelToViewTransform();
    nodes.add(factory.createTranslateView(activeNode, matrix, 0.0F, 0.0F));
  }

  public Collection<ActiveNode> getNodes() {
    return nodes;
  }

  @Override
  public void acceptProducerVisitor(OperationVisitor visitor) {
    // Visits the group as a layer rather than as a single node.
    visitor.visitLayer(this);
  }

  @Override
  public void acceptVisitor(DaltetroDomVisitor visitor) {
    for (ActiveNode node : nodes) {
      node.onScale(scale);
      node.acceptVisitor(visitor);
    }
  }

  @Override
  public void onScale(gesture.ScaleEvent scale) {
    this.scale = scale;
  }

  @Override
  public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
    for (ActiveNode node : nodes) {
      node.onScale(scale);
      node.acceptVisitor(visitor);
    }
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
    return false;
  }

  @Override
  public boolean isFinishedOnScaleEnd() {
    return true;
  }

  @Override
  public boolean isFinishedOnTouchUp() {
    return false;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return false;
  }

  @Override
  public void onNewPoint(
      MotionEvent e,
      MotionEvent lastTap,
      float distanceX,
      float distanceY,
      Traversable origin) {}

  @Override
  public void onSingleTapUp(MotionEvent e) {}

  @Override
  public void wipeDelayedDrawingState() {}
}
