package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;

/**
 * Lazily created singleton; getInstance is synchronized so two threads cannot each create an
 * instance.
 */
public class OperationFactory {
    private static OperationFactory instance;

    private OperationFactory() {
        // Declare a private constructor to enforce singleton behaviour.
    }

    public static synchronized OperationFactory getInstance() {
        if (instance == null) {
            instance = new OperationFactory();
        }
        return instance;
    }

    /**
     * Creates an operation that can modify a node.
     *
     * @param node The node to wrap within an operation.
     * @param canvas Supplies the tool sizes used by the new operation.
     * @return An applyable operation, or null if the node type is not supported.
     */
    public Operation createOperation(DaltetroDomNode node, app.markup.DocumentCanvas canvas) {
        // Arrow is tested before vector, so an arrow that is also a vector gets an arrow
        // operation. Unsupported node types fall through to null, so callers must check the
        // result.
        Operation result = null;

        if (node instanceof DaltetroDomArrow) {
            DaltetroDomArrow arrow = (DaltetroDomArrow) node;
            float toolSize = canvas.getToolArrowSize();
            result = new ArrowOperation(arrow, toolSize);
        } else if (node instanceof DaltetroDomVector) {
            DaltetroDomVector vector = (DaltetroDomVector) node;
            float toolSize = canvas.getLineWidth();
            result = new VectorOperation(vector, toolSize);
        } else if (node instanceof DaltetroDomText) {
            // For text the canvas font size is passed as the resize scale.
            float scale = canvas.getFontSize();
            TextResizeOperation textResizeOperation = new TextResizeOperation((DaltetroDomText) node, scale);
            result = textResizeOperation;
        }

        return result;
    }
}
