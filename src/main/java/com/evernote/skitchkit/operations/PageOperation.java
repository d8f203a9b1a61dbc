/*
 * Empties a page's annotation layer and text layer into two lists held by the operation, and puts
 * them back on unapply. Apply and unapply are meant to alternate. The lists carry the nodes from
 * one call to the next.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomLayer;
import com.evernote.skitchkit.models.DaltetroDomNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Clears the markup of one page: every node of its annotation and text layers. Unapply puts them
 * back; the background is left alone.
 */
public class PageOperation implements Operation {
    private final DaltetroDomDocument mDocument;
    /**
     * Nodes taken from the annotation layer, held between apply and unapply.
     */
    private final List<DaltetroDomNode> mAnnotations = new ArrayList<>();
    private final List<DaltetroDomNode> mTexts = new ArrayList<>();

    public PageOperation(DaltetroDomDocument document) {
        mDocument = document;
    }

    /**
     * The children are copied into the list before the layer is cleared. In the other order
     * nothing would be kept to restore. A missing layer is skipped.
     */
    private static void moveAll(DaltetroDomLayer layer, List<DaltetroDomNode> into) {
        if (layer != null) {
            into.addAll(layer.getChildren());
            layer.getChildren().clear();
        }
    }

    /**
     * Appends after any nodes the layer has gained since apply. It then empties the list, so a
     * second unapply adds nothing twice.
     */
    private static void restore(DaltetroDomLayer layer, List<DaltetroDomNode> from) {
        if (layer != null) {
            layer.getChildren().addAll(from);
        }
        from.clear();
    }

    @Override
    public void apply() {
        // With no document, both apply and unapply do nothing.
        if (mDocument != null) {
            moveAll(mDocument.getAnnotationLayer(), mAnnotations);
            moveAll(mDocument.getTextLayer(), mTexts);
        }
    }

    @Override
    public void unapply() {
        if (mDocument != null) {
            restore(mDocument.getAnnotationLayer(), mAnnotations);
            restore(mDocument.getTextLayer(), mTexts);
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
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        // The drawing view drops what it is drawing at once, since the page it belongs to has just
        // been cleared.
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        // The selected tool goes back to the default after the page is cleared.
        return true;
    }
}
