package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.DaltetroDomNode;

/**
 * A condition on a document, decided from the nodes a SkitchDomDocCriteriaTraverser shows it.
 */
public interface SkitchDomCriteria {
    /** Sees one annotation node of the document. */
    void visit(DaltetroDomNode node);

    boolean isCriteriaMet();
}
