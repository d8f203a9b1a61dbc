/*
 * Rectangle operation that also copies the shape's corner radius onto the node its parent
 * constructor built, and reports "round_rect" instead of "rect" for analytics.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.views.active.RoundedRectangle;

public class RoundRectangleOperation extends RectangleOperation {
    public RoundRectangleOperation(RoundedRectangle rect, app.daltetro.render2.TransformMatrix transform, DaltetroDomDocument document) {
        super(rect, transform, document);
        mNode.setCornerRadius(rect.getCornerRadius());
    }

    @Override
    public String getAnalyticsString() {
        return "round_rect";
    }
}
