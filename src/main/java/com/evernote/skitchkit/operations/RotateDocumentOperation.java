/*
 * Rotates all elements of the canvas's document, to the right for clockwise and to the left
 * otherwise, and undoes this by running the opposite traverser. Both apply and unapply act on
 * whatever document the canvas holds at call time, not on one captured at construction, and then
 * hand that document back to the canvas.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Path;

import app.markup.DocumentCanvas;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.traversal.RotateAllElementsLeftTraverser;
import com.evernote.skitchkit.models.traversal.RotateAllElementsRightTraverser;

public class RotateDocumentOperation implements Operation {

	private Path.Direction mDirection;
	private DocumentCanvas mState;

	public RotateDocumentOperation(Path.Direction direction, DocumentCanvas state) {
		mState = state;
		mDirection = direction;
	}

	@Override
	public void apply() {
		if (mState != null && mState.getDocument() != null) {
			// Path.Direction.CW selects the right-rotating traverser, and any other direction
			// selects the left one.
			DaltetroDomDocument backStackDocument = mState.getDocument();
			(mDirection == Path.Direction.CW ? new RotateAllElementsRightTraverser()
					: new RotateAllElementsLeftTraverser()).execute(backStackDocument);
			// Hands the rotated document back to the canvas.
			mState.setDocument(backStackDocument);
		}
	}

	@Override
	public void unapply() {
		// Undoing depends on a left rotation reversing a right one, so it only restores the
		// document when it follows a matching apply.
		if (mState != null && mState.getDocument() != null) {
			DaltetroDomDocument backStackDocument = mState.getDocument();
			// undo the rotation done in apply
			(mDirection == Path.Direction.CW ? new RotateAllElementsLeftTraverser()
					: new RotateAllElementsRightTraverser()).execute(backStackDocument);
			mState.setDocument(backStackDocument);
		}
	}

	@Override
	public boolean shouldAddToBackstack() {
		return true;
	}

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
