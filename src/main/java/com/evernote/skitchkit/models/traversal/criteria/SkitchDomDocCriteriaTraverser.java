/*
 * Extends the document walker so that each criterion in the list sees every arrow, stamp, text and
 * vector node, in traversal order. The walk runs inside the constructor, so every criterion
 * already holds its result when the constructor returns. Read them afterwards through
 * getCriteriaList.
 */
package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;

import java.util.List;

/**
 * Shows every annotation of a document (vectors, arrows, texts, stamps; not bitmaps) to each of
 * the criteria, at construction.
 */
public class SkitchDomDocCriteriaTraverser extends DaltetroDomTraverser {
    private final List<SkitchDomCriteria> criteria;

    public SkitchDomDocCriteriaTraverser(List<SkitchDomCriteria> criteria, DaltetroDomNode document) {
        this.criteria = criteria;
        // The list must be filled before this call. Criteria added later see no nodes.
        traverseNodes(document);
    }

    public List<SkitchDomCriteria> getCriteriaList() {
        return criteria;
    }

    /**
     * Shows a node to each criterion in list order, so one node reaches all criteria before the
     * next node is visited.
     */
    private void show(DaltetroDomNode node) {
        for (SkitchDomCriteria criterion : criteria) {
            criterion.visit(node);
        }
    }

    @Override
    public void execute(DaltetroDomArrow arrow) {
        show(arrow);
    }

    /**
     * Bitmaps are never shown, so they count as no annotation for any criterion.
     */
    @Override
    public void execute(DaltetroDomBitmap bitmap) {
    }

    /**
     * Plain nodes reach here only when they have no child list. They are not annotations and are
     * skipped.
     */
    @Override
    public void execute(DaltetroDomNode node) {
    }

    @Override
    public void execute(DaltetroDomStamp stamp) {
        show(stamp);
    }

    @Override
    public void execute(DaltetroDomText text) {
        show(text);
    }

    @Override
    public void execute(DaltetroDomVector vector) {
        show(vector);
    }
}
