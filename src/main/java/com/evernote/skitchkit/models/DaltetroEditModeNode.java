package com.evernote.skitchkit.models;

import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

/**
 * A node that is being edited in place in the drawing view.
 */
public interface DaltetroEditModeNode {

    void startEdit(DaltetroActiveDrawingView drawingView);

    DaltetroDomNode getWrappedNode();
}
