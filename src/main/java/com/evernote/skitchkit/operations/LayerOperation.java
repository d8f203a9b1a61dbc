package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.views.active.ActiveNode;

import java.util.Collection;

/**
 * The operations of a group of active nodes (those moved together by a pinch), applied and undone
 * as one step. Each node's operation comes from the producer that visits the group.
 */
public class LayerOperation extends CompositeOperation {
    private boolean mAddToBackstack;

    public LayerOperation(Collection<ActiveNode> nodes, OperationVisitor producer) {
        for (ActiveNode node : nodes) {
            Operation operation = producer.createArrowOperation(node);
            if (operation != null) {
                addOperation(operation);
                mAddToBackstack |= operation.shouldAddToBackstack();
            }
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mAddToBackstack;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
