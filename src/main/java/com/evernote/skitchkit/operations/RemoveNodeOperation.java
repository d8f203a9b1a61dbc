/*
 * Removes one node from a document as an undoable step: apply removes it and unapply adds the same
 * node back. With a null document or node both do nothing, yet the step still goes on the
 * backstack and resets to the default tool.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;

public class RemoveNodeOperation implements Operation {

    private DaltetroDomDocument mDoc;
    private DaltetroDomNode mNode;

    public RemoveNodeOperation(DaltetroDomDocument doc, DaltetroDomNode node) {
        mDoc = doc;
        mNode = node;
    }

    @Override
    public void apply() {
        if (mDoc != null && mNode != null) {
            mDoc.remove(mNode);
        }
    }

    @Override
    public void unapply() {
        if (mDoc != null && mNode != null) {
            // Adds back the same instance that apply removed, so references other code holds to
            // that node still point at the document's node.
            mDoc.add(mNode);
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
