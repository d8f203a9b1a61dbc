package com.evernote.skitchkit.models;

/**
 * The drawings of a PDF: one DaltetroDomDocument for each page that has been drawn on, keyed by
 * its 1-based page number. The pages are the children of this node.
 */
public interface DaltetroMultipageDomDocument extends DaltetroDomNode {

    void addPage(DaltetroDomDocument page);

    /** The drawing of the given 1-based page, or null when that page has none. */
    DaltetroDomDocument getPage(int pageNumber);

    int getNumberOfPages();

    boolean containsAnnotations();
}
