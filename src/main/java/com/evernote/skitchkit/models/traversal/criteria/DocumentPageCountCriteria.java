/*
 * Decides, from the multipage document given at construction, whether markup sits on at most one
 * page. It counts the pages whose document reports annotations.
 */
package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

/**
 * Met when markup sits on a single page at most: a summary of one page adds nothing.
 */
public class DocumentPageCountCriteria implements SkitchDomCriteria {
    private final DaltetroMultipageDomDocument document;

    public DocumentPageCountCriteria(DaltetroMultipageDomDocument document) {
        this.document = document;
    }

    /**
     * The nodes shown by a traverser are ignored; the answer comes only from the document's pages.
     */
    @Override
    public void visit(DaltetroDomNode node) {
    }

    @Override
    public boolean isCriteriaMet() {
        int annotatedPages = 0;
        for (DaltetroDomNode page : document.getChildren()) {
            if (page instanceof com.evernote.skitchkit.models.DaltetroDomDocument
                    && ((com.evernote.skitchkit.models.DaltetroDomDocument) page).containsAnnotations()) {
                annotatedPages++;
            }
        }
        // Zero or one annotated page meets the criterion; two or more do not. For example, markup
        // on pages 1 and 3 gives 2, which returns false.
        return annotatedPages <= 1;
    }
}
