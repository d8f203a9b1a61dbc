package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.views.active.ActiveText2;

import app.textmeasure.TextBoundsMeasurer;
import app.textmeasure.TextMeasurerFactory;

import java.util.Objects;

public class TextStyleOperation extends BoundingRectOperation {

    private DaltetroDomText mText;
    private DaltetroDomFont mNewFont;
    private DaltetroDomPoint mNewPoint;
    private DaltetroDomFont mOldFont;
    private DaltetroDomPoint mOldPoint;

    public TextStyleOperation(ActiveText2 activeText, DaltetroDomDocument doc, app.daltetro.render3.RendererTransform transform) {
        // The transform is cast to CanvasHost below, so a transform that is not one fails
        // with ClassCastException.
        Objects.requireNonNull(transform, "the transform,  or renderer cannot be null");

        mText = activeText.getWrappedNode();
        mOldPoint = mText.getOrigin();
        mOldFont = mText.getFont();
        // Only the font size is carried over from the active text into a fresh font; other font
        // properties keep whatever a new DaltetroDomFont has.
        mNewFont = new DaltetroDomFont();
        mNewFont.setSize(activeText.getFont().getSize());
        mNewPoint = activeText.getOrigin();

        TextBoundsMeasurer bounds = new TextMeasurerFactory(((app.daltetro.render3.CanvasHost) transform).getModelToViewMatrix()).createMeasurer();

        // The document must be set before setBoundingRect, which does nothing without a document.
        this.setDocument(doc);

        // temporarily apply the new font and origin so the bounds can be measured
        mText.setFont(mNewFont);
        mText.setOrigin(mNewPoint);
        // The measurer reads the node's current state, so the new font and origin have to be on
        // the node at this point.
        RectF rect = bounds.getTransformedBox(activeText.getWrappedNode());
        this.setBoundingRect(rect);

        // The old font and origin are restored so building the operation leaves the model
        // unchanged until apply.
        mText.setFont(mOldFont);
        mText.setOrigin(mOldPoint);
    }

    @Override
    public void apply() {
        // Canvas expansion runs before the text changes; unapply undoes it in the same order.
        super.apply();
        mText.setFont(mNewFont);
        mText.setOrigin(mNewPoint);
    }

    @Override
    public void unapply() {
        super.unapply();
        mText.setFont(mOldFont);
        mText.setOrigin(mOldPoint);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }
}
