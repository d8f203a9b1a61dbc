/*
 * Groups child operations so callers can treat them as one Operation. Children are appended with
 * addOperation, and apply and unapply each iterate the children in the order they were added,
 * delegating to every child. Subclasses supply only the backstack and drawing-view flags, and the
 * analytics string defaults to null.
 */
package com.evernote.skitchkit.operations;

import java.util.Collection;
import java.util.LinkedList;

public abstract class CompositeOperation implements Operation {

	private Collection<Operation> mOperations;

	public CompositeOperation() {
		mOperations = new LinkedList<Operation>();
	}

	@Override
	public void apply() {
		// The null check is needed because setOperations can replace the list with null; an empty
		// list makes this a no-op.
		if (mOperations == null || mOperations.size() == 0) {
			return;
		}
		for (Operation opToRun : mOperations) {
			opToRun.apply();
		}
	}

	@Override
	public void unapply() {
		if (mOperations == null || mOperations.size() == 0) {
			return;
		}
		for (Operation opToRun : mOperations) {
			opToRun.unapply();
		}
	}

	@Override
	public abstract boolean shouldAddToBackstack();

	@Override
	public abstract boolean shouldRemoveCurrentDrawingViewImmediately();

	@Override
	public abstract boolean shouldRemoveCurrentDrawingViewWithDelay();

	@Override
	public abstract boolean shouldResetToDefaultTool();

    @Override
    public String getAnalyticsString() {
        return null;
    }

	public void addOperation(Operation operation) {

		// Recreates the list if setOperations cleared it to null, so adding after that still
		// works.
		if (mOperations == null) {
			mOperations = new LinkedList<Operation>();
		}

		mOperations.add(operation);
	}

    public Collection<Operation> getOperations() {
        return mOperations;
    }

    /**
     * Stores the given collection itself, so later changes the caller makes to it show up here.
     */
    public void setOperations(Collection<Operation> operations) {
        mOperations = operations;
    }
}
