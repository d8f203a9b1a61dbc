package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomLine;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPolygon;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;

import app.daltetro.render2.TransformMatrix;

/**
 * Makes the view that moves, scales or turns an existing node while a finger drags or pinches it;
 * the operation made from that view writes the change back. Null for a node that cannot move.
 */
public class NodeFactory {

    public ActiveNode createTranslateView(DaltetroDomNode node, TransformMatrix modelToViewMatrix, float x, float y) {
        if (node instanceof DaltetroDomStamp) {
            return new TransformedStamp((DaltetroDomStamp) node, modelToViewMatrix);
        }
        if (node instanceof DaltetroDomText) {
            return new ActiveText2((DaltetroDomText) node, modelToViewMatrix);
        }
        if (node instanceof DaltetroDomArrow) {
            return new TransformedArrow((DaltetroDomArrow) node, modelToViewMatrix);
        }
        if (node instanceof DaltetroDomEllipse) {
            return new ActiveEllipse((DaltetroDomEllipse) node, modelToViewMatrix);
        }
        if (node instanceof DaltetroDomLine) {
            return new ActiveLine((DaltetroDomLine) node, modelToViewMatrix);
        }
        if (node instanceof DaltetroDomPolygon) {
            return new ActivePolygon((DaltetroDomPolygon) node, modelToViewMatrix);
        }
        if (node instanceof DaltetroDomVector) {
            return new ActiveVector((DaltetroDomVector) node, modelToViewMatrix);
        }
        return null;
    }
}
