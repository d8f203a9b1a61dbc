package com.evernote.skitchkit.operations;

import java.io.Serializable;

/**
 * An undoable change to a document. The should* flags tell the drawing view what to do with the
 * backstack, the view being drawn and the selected tool once the operation has been applied.
 */
public interface Operation extends Serializable {
    void apply();

    void unapply();

    /** The analytics label of the object made, or null when nothing is reported. */
    String getAnalyticsString();

    boolean shouldAddToBackstack();

    boolean shouldRemoveCurrentDrawingViewImmediately();

    boolean shouldRemoveCurrentDrawingViewWithDelay();

    boolean shouldResetToDefaultTool();
}
