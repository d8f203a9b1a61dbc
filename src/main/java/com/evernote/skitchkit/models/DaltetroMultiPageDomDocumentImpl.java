/*
 * Keeps the pages of a multipage drawing as its children and finds them by page number with a
 * linear scan. addPage first removes an existing page with the same number, so through addPage
 * each number appears at most once, while pages without a number are always appended.
 */
package com.evernote.skitchkit.models;

import java.util.concurrent.CopyOnWriteArrayList;

public class DaltetroMultiPageDomDocumentImpl extends DaltetroDomNodeImpl implements DaltetroMultipageDomDocument {

    public DaltetroMultiPageDomDocumentImpl() {
        type = "MultipageDocument";
        children = new CopyOnWriteArrayList<>();
    }

    @Override
    public void addPage(DaltetroDomDocument page) {
        // Adding a page numbered 3 removes the current page 3 first, so the replacement moves to
        // the end of the list.
        DaltetroDomDocument old = page.getPageNumber() == null ? null : getPage(page.getPageNumber());
        if (old != null) {
            children.remove(old);
        }
        children.add(page);
    }

    @Override
    public DaltetroDomDocument getPage(int pageNumber) {
        for (DaltetroDomNode child : children) {
            if (child instanceof DaltetroDomDocument) {
                Integer number = ((DaltetroDomDocument) child).getPageNumber();
                // The comparison unboxes the Integer, which is why null is checked first.
                if (number != null && number == pageNumber) {
                    return (DaltetroDomDocument) child;
                }
            }
        }
        return null;
    }

    @Override
    public int getNumberOfPages() {
        // Counts child nodes, not the highest page number: pages 2 and 7 give 2.
        return children.size();
    }

    @Override
    public boolean containsAnnotations() {
        for (DaltetroDomNode child : children) {
            // True as soon as any page has a node in its annotation or text layer.
            if (child instanceof DaltetroDomDocument && ((DaltetroDomDocument) child).containsAnnotations()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
