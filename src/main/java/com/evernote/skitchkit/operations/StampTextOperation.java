/*
 * Updates a stamp's tail and text as a composite. A null angle removes the tail and any other
 * angle adds one, and then a RemoveStampTextOperation with the new text is added. apply runs the
 * children in that order.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomStamp;

public class StampTextOperation extends CompositeOperation {
	public StampTextOperation(DaltetroDomStamp node, String newText, Integer newAngle) {
		super();

		if (newAngle == null) {
			addOperation(new RemoveStampTailOperation(node));
		} else {
			addOperation(new AddStampTailOperation(node, newAngle));
		}
		addOperation(new RemoveStampTextOperation(node, newText));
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
