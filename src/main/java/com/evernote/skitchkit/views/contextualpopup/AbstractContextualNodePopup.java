package com.evernote.skitchkit.views.contextualpopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.markup.DocumentCanvas;

/**
 * A base class for all contextual popups for nodes. Contextual popups appear above nodes to perform operations against the
 * nodes. For example text nodes have a popup to set the type of the text box (cartoon or plain) Subclasses of this
 * should implement a layout that is placed in the base class. When the implementor receives {@link #refresh()} they
 * should update the UI based on the state of the viewState and the node.
 */
public abstract class AbstractContextualNodePopup extends FrameLayout
{
	/**
	 * layout resource inflated into this popup
	 */
	private int			layoutResId;

	/**
	 * A reference of the canvas view state.
	 */
	private DocumentCanvas	viewState;

	/**
	 * Create the node popup with a given layout id that will be loaded into the base class.
	 * 
	 * @param context context to inflate layouts with
	 * @param layoutId layout for specific popup type
	 */
	public AbstractContextualNodePopup(Context context, int layoutId)
	{
		// The layout is inflated in the base constructor, so initViews runs before any subclass
		// fields are set; subclasses must do state-based updates after super().
		super(context);
		this.layoutResId = layoutId;

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// The inflated layout is attached directly as children of this FrameLayout.
		layoutInflater.inflate(this.layoutResId, this);
		initViews();
	}

	/**
	 * Retrieve the reference of view state that is referenced by this contextual node popup view class
	 * 
	 * @return the view state, or null if none was set
	 */
	public DocumentCanvas getViewState()
	{
		return viewState;
	}

	/**
	 * receive a message to refresh popup when the node or the viewState changes.
	 */
	public abstract void refresh();

	/**
	 * Set a reference of the View state to the contextual node popup view.
	 * 
	 * @param viewState viewstate to set (only one)
	 */
	public void setViewState(DocumentCanvas viewState)
	{
		// Does not call refresh; callers decide when the UI updates.
		this.viewState = viewState;
	}

	/**
	 * Hook up wiring between views and controller functions
	 */
	protected abstract void initViews();
}
