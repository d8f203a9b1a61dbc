/*
 * Chooses and builds the undoable operation for whatever the user just finished, by visiting the
 * active view. createArrowOperation clears the last result, lets the view call back into one of
 * the visit or execute methods, and returns what that method stored in the operation field.
 * Methods that create new nodes first pick a page from a view-space point, which sets the shared
 * document and transform fields that the new operation then reads. Edit operations take their
 * geometry from the view alone.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import app.path.DocumentView;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.ActiveEllipse;
import com.evernote.skitchkit.views.active.ActiveGroupView;
import com.evernote.skitchkit.views.active.ActiveLine;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.ActiveNodeGroup;
import com.evernote.skitchkit.views.active.ActivePolygon;
import com.evernote.skitchkit.views.active.ActiveShapeView;
import com.evernote.skitchkit.views.active.ActiveText2;
import com.evernote.skitchkit.views.active.ActiveVector;
import com.evernote.skitchkit.views.active.ActiveVectorBase;
import com.evernote.skitchkit.views.active.ArrowShape;
import com.evernote.skitchkit.views.active.CropAction;
import com.evernote.skitchkit.views.active.EllipseShape;
import com.evernote.skitchkit.views.active.PendingStamp;
import com.evernote.skitchkit.views.active.RectDrawingTracker;
import com.evernote.skitchkit.views.active.RectangleShape;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.active.TransformedArrow;
import com.evernote.skitchkit.views.active.TransformedStamp;
import com.evernote.skitchkit.views.active.wetpen.WetInkStroke;
import app.daltetro.render2.TransformMatrix;
import app.daltetro.render3.RendererTransform;

public class OperationBuilder implements OperationVisitor {
    /**
     * Source of page hit tests, per-page documents and transforms; while it is null,
     * createArrowOperation returns null without visiting.
     */
    private DocumentView pages;
    private DaltetroDomDocument document;
    private TransformMatrix transform;
    private RendererTransform styleSource;
    /**
     * Result slot written by the visit and execute callbacks and read back by
     * createArrowOperation.
     */
    private Operation operation;
    private DaltetroActiveDrawingView drawingView;

    public OperationBuilder(final DaltetroActiveDrawingView drawingView) {
        this.drawingView = drawingView;
    }

    /**
     * Sets document and transform from one page index, so each operation built after a call sees a
     * matching pair. The index from hitTest is used without a range check here.
     */
    private void selectPageAt(final float x, final float y) {
        int index = pages.hitTest(x, y);
        document = pages.getDocument(index);
        transform = pages.getPageAt(index);
    }

    /**
     * The stamp frame is in model space; mapping it through the model-to-view matrix gives the
     * view point the hit test expects, and the frame's top-left corner picks the page.
     */
    private void selectPageForStamp(final DaltetroDomStamp dom, final TransformedStamp v) {
        final DaltetroDomRect rect = dom.getFrame();
        final Matrix mat = v.getModelToViewMatrix();
        final RectF result = rect.getRectF();
        mat.mapRect(result);
        selectPageAt(result.left, result.top);
    }

    @Override
    public void visitSelection(final ActiveEllipse shape) {
        operation = new EllipseEditOperation(shape);
    }

    @Override
    public void visitText(EllipseShape shapeData) {
        final PointF point = shapeData.getFirstTouch();
        selectPageAt(point.x, point.y);
        operation = new EllipseCreateOperation(shapeData, transform, document);
    }

    @Override
    public void visitShape(ActiveShapeView line) {
        final DaltetroDomPoint point = line.getStartPoint();
        selectPageAt(point.getX(), point.getY());
        operation = new LineCreateOperation(line, transform, document);
    }

    @Override
    public void visitEraser(final ActiveLine line) {
        operation = new LineEditOperation(line);
    }

    @Override
    public void execute(final TextEditNode node) {
        final DaltetroDomText model = node.getTextNode();
        final DaltetroDomPoint point = node.getStartOrigin();
        selectPageAt(point.getX(), point.getY());

        // A node already in the page's document is edited in place; otherwise a TextOperation is
        // built for that document with the current style source.
        final boolean isTextInDocument = document.containsNode(model);

        if (isTextInDocument) {
            operation = new TextEditOperation(node, drawingView);
        } else {
            final DaltetroDomText textNode = node.getTextNode();
            operation = new TextOperation(textNode, document, styleSource);
        }
    }

    @Override
    public Operation createOperation(final DaltetroDomNode node) {
        // The walk starts from the first page.
        int index = 0;
        DaltetroDomDocument document = pages.getDocument(index);

        // walk the pages until the one holding the node is found
        for ( ; index < pages.getNodeCount() - 1 && !document.containsNode(node); index++, document = pages.getDocument(index)) {
        }
        return new RemoveNodeOperation(document, node);
    }

    @Override
    public void visitWetPen(final WetInkStroke stroke) {
        operation = new WetPenOperation(stroke, drawingView);
    }

    @Override
    public void visitStroke(ActivePolygon shapeView) {
        operation = new PolygonEditOperation(shapeView);
    }

    @Override
    public void visitRoundRectangle(com.evernote.skitchkit.views.active.RoundedRectangle roundedRectangle) {
        final PointF point = roundedRectangle.getFirstTouch();
        selectPageAt(point.x, point.y);
        operation = new RoundRectangleOperation(roundedRectangle, transform, document);
    }

    @Override
    public void visitFill(final TransformedArrow fill) {
        // No page is selected for this edit, and the operation receives a null document.
        operation = new ArrowEditOperation(fill, null);
    }

    @Override
    public void visitRectangle(final RectangleShape range) {
        final PointF point = range.getFirstTouch();
        selectPageAt(point.x, point.y);
        operation = new RectangleOperation(range, transform, document);
    }

    @Override
    public Operation createArrowOperation(final ActiveNode sender) {
        if (sender == null) {
            return null;
        }

        // Cleared first so a callback that builds nothing, such as visitArrow or a vector base
        // with fewer than two coordinates, makes this method return null rather than a previous
        // result.
        operation = null;
        // Checked before visiting because page selection dereferences pages.
        if (pages == null) {
            return null;
        }
        sender.acceptProducerVisitor(this);
        return operation;
    }

    @Override
    public void visitArrow(final ActiveNode line) {
        // do nothing
    }

    @Override
    public void visitLayer(ActiveNodeGroup layer) {
        operation = new LayerOperation(layer.getNodes(), this);
    }

    @Override
    public void execute(RectDrawingTracker tracker) {
        // do nothing
    }

    @Override
    public Operation createStampOperation(final DaltetroDomStamp stamp, final String elbeTixPath,
            final Integer optionsIndex) {
        return new StampTextOperation(stamp, elbeTixPath, optionsIndex);
    }

    public void setPages(final DocumentView view) {
        pages = view;
    }

    /**
     * The style source is passed on to new text and text style operations; it stays null until
     * this is called.
     */
    public void setStyleSource(final RendererTransform source) {
        styleSource = source;
    }

    @Override
    public void execute(ActiveText2 text) {
        final DaltetroDomPoint point = text.getOrigin();

        // If page selection or building the style operation throws IllegalArgumentException, a
        // removal operation is built for the node instead. That result is stored in operation.
        try {
            selectPageAt(point.getX(), point.getY());
            operation = new TextStyleOperation(text, null, styleSource);
        } catch (IllegalArgumentException e) {
            operation = createOperation(text.getWrappedNode());
        }
    }

    @Override
    public void execute(ActiveVector path) {
        operation = new VectorPathOperation(path);
    }

    @Override
    public void execute(ArrowShape arrow) {
        // The end point picks the page when it lies on one; otherwise the start point is used, so
        // an arrow dragged off a page edge still lands on the page where it began.
        final PointF point = new PointF(arrow.getEndX(), arrow.getEndY());
        if (!pages.containsPoint(point)) {
            point.set(arrow.getStartX(), arrow.getStartY());
        }
        selectPageAt(point.x, point.y);
        operation = new ArrowCreateOperation(arrow, transform, document);
    }

    @Override
    public void execute(ActiveVectorBase stamp) {
        // At least one x, y pair is needed, and the first pair picks the page; with fewer
        // coordinates no operation is stored.
        float[] points = stamp.getEnumerablePath().getPoints();
        if (points != null && points.length >= 2) {
            selectPageAt(points[0], points[1]);
            operation = new MarkerOperation(stamp, transform, document);
        }
    }

    @Override
    public void execute(TransformedStamp transformedStamp) {
        final DaltetroDomStamp dom = transformedStamp.getWrappedNode();
        selectPageForStamp(dom, transformedStamp);
        ResizeStampOperation resize = new ResizeStampOperation(transformedStamp, document);
        resize.setExpandingCanvas(false);
        operation = resize;
    }

    @Override
    public void execute(PendingStamp pendingStamp) {
        final DaltetroDomRect frame = pendingStamp.getFrame();
        selectPageAt(frame.getX(), frame.getY());
        // The frame's origin picks the page, and the stamp loader comes from the drawing view's
        // current state.
        operation = new StampOperation(pendingStamp, transform, document, drawingView.getViewState().getElbeTixLoader());
    }

    @Override
    public void execute(CropAction cropAction) {
        // do nothing
    }
    @Override
    public void execute(ActiveGroupView group) {
        // The group's wrapped node goes through the same stamp frame mapping to pick its page.
        selectPageForStamp(group.getWrappedNode(), group);
        operation = new ChangeTextOperation(group, document);
    }

}
