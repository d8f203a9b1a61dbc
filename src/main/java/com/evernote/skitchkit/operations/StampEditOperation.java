/*
 * Edits a stamp's text and tail angle as one operation. A StampTextOperation performs the change
 * and, when a document is given, a BoundingRectOperation is added for a rect wide enough for both
 * the old and the new stamp.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomStamp;

public class StampEditOperation extends CompositeOperation {
	public StampEditOperation(DaltetroDomStamp stamp, String newText, Integer tailAngle, DaltetroDomDocument document) {
		super();

		addOperation(new StampTextOperation(stamp, newText, tailAngle));
		if (document != null) {
			// The new text and angle are set only to measure the resulting frame; the text is then
			// set back to oldText before the old frame is compared.
			String oldText = stamp.getText();
			stamp.setText(newText);
			stamp.setTailAngleInDegrees(tailAngle);
			RectF boundingRect = stamp.getFrame().getRectF();
			stamp.setText(oldText);
			// The rect is widened horizontally to cover the old frame too. For example, a new
			// frame spanning 10..60 and an old one spanning 0..50 give 0..60.
			if (stamp.getFrame().getRight() > boundingRect.right) {
				boundingRect.right = stamp.getFrame().getRight();
			}
			if (stamp.getFrame().getX() < boundingRect.left) {
				boundingRect.left = stamp.getFrame().getX();
			}
			addOperation(new BoundingRectOperation(document, boundingRect));
		}
	}

	@Override
	public boolean shouldAddToBackstack() {
		return false;
	}

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
