/*
 * Adds a new text node to the document, built from a given text's origin, font, colours, text and
 * style, and can remove it again. The constructor creates fresh origin and font objects from the
 * source's values and measures the transformed text box once for the bounds. apply and unapply
 * both check shouldApply, so empty text is neither added nor removed.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;
import android.text.TextUtils;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;

import java.util.Objects;

public class TextOperation implements BoundingOperation {
    private DaltetroDomDocument mDocument;
    private DaltetroDomTextImpl mDomText;
    private DaltetroDomRect mDomBounds;

    /**
     * Throws NullPointerException with a message when domDocument is null; rendererTransform must
     * be a CanvasHost, or the cast throws ClassCastException.
     */
    public TextOperation(DaltetroDomText domText, DaltetroDomDocument domDocument, app.daltetro.render3.RendererTransform rendererTransform) {
        Objects.requireNonNull(domDocument, "document cannot be null");
        mDocument = domDocument;
        mDomText = new DaltetroDomTextImpl();
        mDomText.setOrigin(new DaltetroDomPoint(domText.getOrigin()));
        mDomText.setFont(new DaltetroDomFont(domText.getFont()));
        mDomText.setFillColor(domText.getFillColor());
        mDomText.setStrokeColor(domText.getStrokeColor());
        mDomText.setText(domText.getText());
        mDomText.setTextStyle(domText.getTextStyle());
        // Bounds are measured once here with the model-to-view matrix, so they do not follow later
        // changes to the node.
        mDomBounds = new DaltetroDomRect(new app.textmeasure.TextMeasurerFactory(((app.daltetro.render3.CanvasHost) rendererTransform).getModelToViewMatrix()).createMeasurer().getTransformedBox(mDomText));
    }

    @Override
    public void apply() {
        if (shouldApply()) {
            mDocument.add(mDomText);
        }
    }

    @Override
    public RectF getDomBounds() {
        return mDomBounds.getRectF();
    }

    public boolean shouldApply() {
        // TextUtils.isEmpty treats null and "" alike, so a node without text is never added.
        return mDocument != null && mDomText != null && !TextUtils.isEmpty(mDomText.getText());
    }

    @Override
    public void unapply() {
        if (shouldApply()) {
            mDocument.remove(mDomText);
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return "text";
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
