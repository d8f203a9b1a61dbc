/*
 * Popups are built from the view's context and measured without constraints, so their size is
 * known before placement. Stamp popups also get the operation visitor. Anchors come from the
 * node's bounds in view coordinates, with an empty rect when no branch applies.
 */
package presenter;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.views.contextualpopup.AbstractContextualNodePopup;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;
import com.evernote.skitchkit.views.contextualpopup.ContextualStampPopup;
import com.evernote.skitchkit.views.contextualpopup.ContextualTextPopup;

import app.daltetro.render2.TransformMatrix;
import app.textmeasure.TextMeasurerFactory;
import elbetix.RenderTheme;

/**
 * Picks the contextual popup for a selected node (texts and stamps have one) and where it points:
 * the middle of the node's top edge for a popup above it, of its bottom edge for one below.
 */
public class ContextualPresenter {
    private final ContextualPopupView view;
    /**
     * Handed to each stamp popup made after it is set, and null until then.
     */
    private OperationVisitor operationProducer;
    private RenderTheme stampRenderer;
    /**
     * Starts as a default matrix, so viewBounds has one before setModelToViewTransform is called.
     * The setter keeps the given object by reference.
     */
    private TransformMatrix modelToViewTransform = new TransformMatrix();

    public ContextualPresenter(ContextualPopupView view) {
        this.view = view;
    }

    public void setOperationProducer(OperationVisitor operationProducer) {
        this.operationProducer = operationProducer;
    }

    public void setStampRenderer(RenderTheme stampRenderer) {
        this.stampRenderer = stampRenderer;
    }

    public void setModelToViewTransform(TransformMatrix modelToViewTransform) {
        this.modelToViewTransform = modelToViewTransform;
    }

    private AbstractContextualNodePopup createPopup(DaltetroDomNode node) {
        AbstractContextualNodePopup popup;
        if (node instanceof DaltetroDomText) {
            popup = new ContextualTextPopup(view.getContext(), (DaltetroDomText) node);
        } else if (node instanceof DaltetroDomStamp) {
            DaltetroDomStamp stamp = (DaltetroDomStamp) node;
            popup = new ContextualStampPopup(view.getContext(), stamp, stamp.getText(), operationProducer);
        } else {
            // Nodes of any other kind get no popup, so both create methods return null for them.
            return null;
        }
        // UNSPECIFIED on both axes lets the popup report its natural width and height.
        popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return popup;
    }

    public AbstractContextualNodePopup createPopupAbove(DaltetroDomNode node) {
        return createPopup(node);
    }

    /** The popup below the node has its caret pointing up. */
    public AbstractContextualNodePopup createPopupBelow(DaltetroDomNode node) {
        AbstractContextualNodePopup popup = createPopup(node);
        if (popup != null) {
            popup.refresh();
        }
        return popup;
    }

    /** The node's bounds on screen. */
    private RectF viewBounds(DaltetroDomNode node) {
        RectF bounds;
        // A stamp without a frame, or a text without an origin, falls through to the later
        // branches.
        if (node instanceof DaltetroDomStamp && ((DaltetroDomStamp) node).getFrame() != null) {
            bounds = ((DaltetroDomStamp) node).getFrame().getRectF();
            // mapRect rewrites bounds in place into view coordinates.
            modelToViewTransform.mapRect(bounds);
        } else if (node instanceof DaltetroDomText && ((DaltetroDomText) node).getOrigin() != null) {
            // The measurer is built on the same transform, so no further mapping is applied here.
            bounds = new TextMeasurerFactory(modelToViewTransform).createMeasurer().getBoundingBox((DaltetroDomText) node);
        } else if (node instanceof DaltetroDomVector) {
            bounds = ((DaltetroDomVector) node).getEnumerablePath().getBounds();
            modelToViewTransform.mapRect(bounds);
        } else {
            // An empty rect puts both anchors at (0, 0).
            bounds = new RectF();
        }
        return bounds;
    }

    public Point getAnchorAbove(DaltetroDomNode node) {
        RectF bounds = viewBounds(node);
        // Coordinates are cut to int: left 10, right 15 and top 4.7 give (12, 4).
        return new Point((int) bounds.centerX(), (int) bounds.top);
    }

    public Point getAnchorBelow(DaltetroDomNode node) {
        RectF bounds = viewBounds(node);
        // The same centre as getAnchorAbove, but on the bottom edge.
        return new Point((int) bounds.centerX(), (int) bounds.bottom);
    }
}
