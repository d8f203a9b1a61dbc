package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.DaltetroDomNode;

/**
 * Met when the document has no annotation at all.
 */
public class ZeroAnnotationsExistOnDoc implements SkitchDomCriteria {
    private int annotations;

    @Override
    public void visit(DaltetroDomNode node) {
        annotations++;
    }

    @Override
    public boolean isCriteriaMet() {
        return annotations == 0;
    }
}
