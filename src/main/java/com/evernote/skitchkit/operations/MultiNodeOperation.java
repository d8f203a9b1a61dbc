/*
 * Builds one child operation per node through the OperationFactory singleton and applies or
 * unapplies them as a group. The children run in list order in both directions. Entries that the
 * factory returned as null stay in the list and are skipped.
 */
package com.evernote.skitchkit.operations;

import app.markup.DocumentCanvas;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiNodeOperation implements Operation {
    private List<Operation> mOperations;

    public MultiNodeOperation(DaltetroDomNode node, DocumentCanvas viewState) {
        // Capacity 1 because this constructor always adds exactly one child.
        mOperations = new ArrayList<>(1);
        mOperations.add(OperationFactory.getInstance()
            .createOperation(node, viewState));
    }

    public MultiNodeOperation(Collection<DaltetroDomNodeImpl> nodes, DocumentCanvas viewState) {
        // Sized to the node count; each node adds one entry, null or not, in the collection's
        // iteration order.
        mOperations = new ArrayList<>(nodes.size());
        for (DaltetroDomNode node : nodes) {
            mOperations.add(OperationFactory.getInstance()
                .createOperation(node, viewState));
        }
    }

    @Override
    public void apply() {
        for (Operation op : mOperations) {
            if (op != null) {
                op.apply();
            }
        }
    }

    @Override
    public void unapply() {
        for (Operation op : mOperations) {
            if (op != null) {
                op.unapply();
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
