/*
 * Extends the active drawing view for documents spread over several pages. Once a DocumentView is
 * attached, each node touch and each translation start first finds the page under the point. It
 * then copies that page's matrix into the view state's model-to-view transform before going on.
 * Without an attached view, both calls behave exactly as in the superclass.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.views.active.NodeFactory;

import app.daltetro.render2.TransformMatrix;

import app.path.DocumentView;

public class MultiDaltetroActiveDrawingView extends DaltetroActiveDrawingView {

  private DocumentView multiPageView;

  public MultiDaltetroActiveDrawingView(Context context) {
    super(context);
  }

  public MultiDaltetroActiveDrawingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MultiDaltetroActiveDrawingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onNodeTouch(final DaltetroDomNode elem, final MotionEvent event) {
    // Before delegating, the shared model-to-view transform is replaced with the touched page's
    // matrix so super works in that page's coordinates, when a multi-page view is set.
    if (multiPageView != null) {
      // The index from hitTest goes straight to getPageView without a range check.
      int page = multiPageView.hitTest(event.getX(), event.getY());
      TransformMatrix pageMatrix = multiPageView.getPageView(page);
      // set changes the existing transform object in place, so anything else holding that
      // transform sees the page matrix too.
      getViewState().getModelToViewTransform().set(pageMatrix);
    }
    super.onNodeTouch(elem, event);
  }

  public void setmMultiPageView(DocumentView multiPageView) {
    this.multiPageView = multiPageView;
  }

  @Override
  public void startTranslation(DaltetroDomNode currentNode, float x, float y) {
    if (multiPageView == null) {
      super.startTranslation(currentNode, x, y);
    } else {
      NodeFactory producer = getTranslateViewProducer();
      //locate TransformMatrix from x,y
      int page = multiPageView.hitTest(x, y);
      TransformMatrix pageMatrix = multiPageView.getPageView(page);
      getViewState().getModelToViewTransform().set(pageMatrix);
      // The translate operation is built with the page matrix itself, and rendering of the active
      // node is switched off.
      setCurrentOperation(producer.createTranslateView(currentNode, pageMatrix, x, y));
      setRenderingActiveNode(false);
    }
  }
}
