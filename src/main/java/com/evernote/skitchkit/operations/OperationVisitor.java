/*
 * Declares callbacks for handling each kind of active drawing view, one method per view type, plus
 * three factory methods that turn document nodes or active views into Operation objects. Only
 * signatures are declared here; an implementor supplies both the per-type handling and the
 * creation of operations.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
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
import com.evernote.skitchkit.views.active.RoundedRectangle;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.active.TransformedArrow;
import com.evernote.skitchkit.views.active.TransformedStamp;
import com.evernote.skitchkit.views.active.wetpen.WetInkStroke;

public interface OperationVisitor {
    /**
     * Each visit method accepts exactly the type in its signature, not the one its name suggests;
     * for example, visitText takes an EllipseShape and visitFill takes a TransformedArrow.
     */
    void visitWetPen(WetInkStroke wetPen);

    void visitStroke(ActivePolygon polygon);

    void visitRoundRectangle(RoundedRectangle roundedRectangle);

    void visitFill(TransformedArrow arrow);

    void visitRectangle(RectangleShape rectangleShape);

    void visitText(EllipseShape text);

    void visitArrow(ActiveNode arrow);

    void visitLayer(ActiveNodeGroup group);

    void visitShape(ActiveShapeView shape);

    void visitEraser(ActiveLine toll);

    void visitSelection(ActiveEllipse selectionShape);

    /**
     * The execute overloads share one name, so Java picks among them at compile time from the
     * argument's declared type, not from its runtime class.
     */
    void execute(ArrowShape option);

    void execute(CropAction cropTool);

    void execute(ActiveVector vector);

    void execute(ActiveVectorBase vector);

    void execute(TransformedStamp stamp);

    void execute(ActiveText2 text);

    void execute(PendingStamp pendingStamp);

    void execute(TextEditNode textEditNode);

    void execute(ActiveGroupView activeGroupView);

    void execute(RectDrawingTracker rectShape);

    Operation createOperation(DaltetroDomNode text);

    /**
     * pageNumber is a boxed Integer, so callers can pass null.
     */
    Operation createStampOperation(DaltetroDomStamp domStamp, String resourceName, Integer pageNumber);

    Operation createArrowOperation(ActiveNode arrow);
}
