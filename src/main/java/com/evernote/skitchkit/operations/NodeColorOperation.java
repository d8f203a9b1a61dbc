/*
 * Sets a new color on an array of nodes and can put the old colors back. The constructor records
 * each node's current color in oldColors at the same index as the node, apply writes the new
 * color, and unapply restores the recorded one. The node type decides the color property: fill for
 * arrows and text, stroke for other vectors. Any other node is left alone.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Color;

import drawing.CanvasColor;

import com.evernote.skitchkit.models.DaltetroDomArrowImpl;
import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NodeColorOperation implements Operation {

    private DaltetroDomNode[] mNodes;
    private CanvasColor mCurColor;
    private List<DaltetroDomColor> oldColors;

    public NodeColorOperation(DaltetroDomNode node, CanvasColor color) {
        this(new DaltetroDomNode[]{node}, color);
    }

    public NodeColorOperation(Collection<DaltetroDomNodeImpl> nodes, CanvasColor color) {
        // toArray makes a new array, so later changes to the collection do not affect this
        // operation.
        this(nodes.toArray(new DaltetroDomNodeImpl[0]), color);
    }

    public NodeColorOperation(DaltetroDomNode[] nodes, CanvasColor color) {
        // The array is kept as given, not copied.
        this.mNodes = nodes;
        oldColors = new ArrayList<>();
        // Every node adds an entry (null for types that are not recolored), so oldColors lines up
        // with mNodes.
        for (DaltetroDomNode n : mNodes) {
            // Arrows are tested before vectors and record their fill color; the cast to
            // DaltetroDomVector requires an arrow to be a vector as well.
            if (n instanceof DaltetroDomArrowImpl) {
                oldColors.add(((DaltetroDomVector) n).getFillColor());
            }
            else if (n instanceof DaltetroDomVectorImpl) {
                oldColors.add(((DaltetroDomVector) n).getStrokeColor());
            }
            else if (n instanceof DaltetroDomTextImpl) {
                oldColors.add(((DaltetroDomText) n).getFillColor());
            }
            else {
                oldColors.add(null);
            }
        }
        // Only apply changes any node; constructing this operation changes nothing.
        mCurColor = color;
    }

    @Override
    public void apply() {
        for (DaltetroDomNode n : mNodes) {
            // A new DaltetroDomColor is built for each node, so the nodes do not share one color
            // object.
            if (n instanceof DaltetroDomArrowImpl) {
                ((DaltetroDomArrowImpl) n).setFillColor(new DaltetroDomColor(mCurColor));
            }
            else if (n instanceof DaltetroDomVectorImpl) {
                DaltetroDomVector nd = (DaltetroDomVector) n;
                // The alpha is read from the stroke as it is at apply time. A stroke with alpha
                // below 229 gets the highlighter variant of the color, and any other stroke gets
                // the plain color; for example, alpha 128 gives the highlighter color and alpha
                // 255 the plain one.
                if (Color.alpha(nd.getStrokeColor().argb()) < 229) {
                    nd.setStrokeColor(new DaltetroDomColor(mCurColor.getHighlighterColor()));
                }
                else {
                    nd.setStrokeColor(new DaltetroDomColor(mCurColor));
                }
            }
            else if (n instanceof DaltetroDomTextImpl) {
                ((DaltetroDomText) n).setFillColor(new DaltetroDomColor(mCurColor));
            }
        }
    }

    @Override
    public void unapply() {
        // Every node has an entry in oldColors, so the indices match.
        for (int i = 0; i < mNodes.length; i++) {
            DaltetroDomNode n = mNodes[i];
            // The type checks mirror the constructor, so each node gets back the same property
            // that was recorded for it.
            if (n instanceof DaltetroDomArrowImpl) {
                ((DaltetroDomArrowImpl) n).setFillColor(oldColors.get(i));
            }
            else if (n instanceof DaltetroDomVectorImpl) {
                ((DaltetroDomVector) n).setStrokeColor(oldColors.get(i));
            }
            else if (n instanceof DaltetroDomTextImpl) {
                ((DaltetroDomText) n).setFillColor(oldColors.get(i));
            }
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

}
