/*
 * Collects one PageOperation per page of a multipage document into a single composite, built in
 * page order from 0 to getNumberOfPages() minus one. It is kept off the backstack, gives no
 * analytics string, resets to the default tool and leaves the current drawing view in place.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

public class AllPagesOperation extends CompositeOperation {
    public AllPagesOperation(DaltetroMultipageDomDocument document) {
        // The page count is read on each pass, and a document with no pages yields a composite
        // with no children.
        for (int i = 0; i < document.getNumberOfPages(); i++) {
            addOperation(new PageOperation(document.getPage(i)));
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }
}
