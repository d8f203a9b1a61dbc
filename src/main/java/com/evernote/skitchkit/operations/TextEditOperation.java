/*
 * Commits an in-place text edit, recording the old and new string and origin, and grows the canvas
 * to fit the edited text. The constructor briefly writes the new text and origin onto the node and
 * measures its box through the drawing view's render transform. It hands that box to
 * setBoundingRect, then restores the original values, so the node is unchanged until apply. apply
 * and unapply switch frame, text and origin together. An empty new string also removes the node
 * from the document on apply and adds it back on unapply.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.TextEditNode;

import app.textmeasure.TextBoundsMeasurer;
import app.textmeasure.TextMeasurerFactory;

public class TextEditOperation extends BoundingRectOperation {

    private DaltetroDomText mWrappedTextView;
    private String mOriginalTextString;
    private String mNewTextString;
    private DaltetroDomPoint mOriginalOrigin;
    private DaltetroDomPoint mNewOrigin;

    public TextEditOperation(TextEditNode textView, DaltetroActiveDrawingView drawingView) {
        mWrappedTextView = textView.getTextNode();
        mOriginalTextString = textView.getOriginalText();
        mNewTextString = textView.getText();
        mOriginalOrigin = textView.getEditOrigin();
        // The node's current origin is taken as the new one, while the view's edit origin counts
        // as the original.
        mNewOrigin = textView.getTextNode().getOrigin();

        // temporarily apply the new text and origin so the bounds can be measured
        mWrappedTextView.setText(mNewTextString);
        mWrappedTextView.setOrigin(mNewOrigin);

        TextBoundsMeasurer tmpMeasurer = new TextMeasurerFactory(drawingView.getRenderTransform()).createMeasurer();

        // Set before setBoundingRect, which needs the document to compute the enlarged frame.
        this.setDocument(drawingView.getDocument());
        this.setBoundingRect(tmpMeasurer.getTransformedBox(textView.getTextNode()));

        // Leaves the node with its original text and origin after construction; apply is what
        // writes the new values.
        mWrappedTextView.setText(mOriginalTextString);
        mWrappedTextView.setOrigin(mOriginalOrigin);
    }

    @Override
    public void apply() {
        super.apply();
        // An empty edit removes the node; its text and origin are still set below, so unapply can
        // add back and reset the same object.
        if (mNewTextString.isEmpty()) {
            DaltetroDomDocument doc = this.getDocument();
            if (doc != null) {
                doc.remove(mWrappedTextView);
            }
        }
        mWrappedTextView.setText(mNewTextString);
        mWrappedTextView.setOrigin(mNewOrigin);
    }

    @Override
    public void unapply() {
        super.unapply();
        // Mirrors apply: a node removed for an empty edit is added back before its original text
        // and origin are restored.
        if (mNewTextString.isEmpty()) {
            DaltetroDomDocument doc = this.getDocument();
            if (doc != null) {
                doc.add(mWrappedTextView);
            }
        }
        mWrappedTextView.setText(mOriginalTextString);
        mWrappedTextView.setOrigin(mOriginalOrigin);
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
