package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroEditModeNode;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

import app.markup.DocumentCanvas;

/**
 * Makes the view that draws a new annotation with the selected tool, or edits a selected one.
 */
public interface AnnotationViewProducer {

    /** The view a drag starts with the selected tool, or null when the tool draws nothing. */
    ActiveNode createViewForDrag(DocumentCanvas viewState);

    /** The view a tap starts with the selected tool, or null when the tool does nothing on a tap. */
    ActiveNode createViewForTap(DocumentCanvas viewState);

    /** The view that edits the node in place, or null when it cannot be edited so. */
    DaltetroEditModeNode createEditView(DaltetroDomNode node, DaltetroActiveDrawingView drawingView);
}
