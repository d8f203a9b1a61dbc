package com.evernote.skitchkit.views.contextualpopup;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.daltetro.render2.TransformMatrix;

import elbetix.RenderTheme;

import java.util.Observable;
import java.util.Observer;

import presenter.ContextualPresenter;

import app.markup.DocumentCanvas;

/**
 * A view that renders contextual popups. Contextual Popups appear directly above or below the selected node.
 * 
 */
public class ContextualPopupView extends FrameLayout implements Observer
{
	/**
	 * The point the popup is positioned against, either above or below the active node.
	 */
	private Point					anchor;

	/**
	 * This is the view that is displayed next to the selected node.
	 */
	private AbstractContextualNodePopup	popup;

	/**
	 * Reference to a contextual presenter that provides contextual view for model object.
	 */
	private ContextualPresenter		presenter;

	/**
	 * Reference of visual renderer for stamps.
	 */
	private RenderTheme					stampRenderer;

	/**
	 * Reference to the canvas view state, this view is being observed by the contextual popup update method.
	 */
	private DocumentCanvas				viewState;

	/**
	 * Create a contextual popup view with the provided context
	 */
	public ContextualPopupView(Context context)
	{
		super(context);
		createPresenter();
	}

	/**
	 * Create a contextual popup view with the provided context and attribute set
	 */
	public ContextualPopupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createPresenter();
	}

	/**
	 * Create a contextual popup view with the provided context, attribute set, and default style
	 */
	public ContextualPopupView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		createPresenter();
	}

	/**
	 * Create presenter to be used by this Contextual Popup View
	 */
	private void createPresenter()
	{
		presenter = new ContextualPresenter(this);
	}

	public RenderTheme getStampRenderer()
	{
		return stampRenderer;
	}

	/**
	 * Reference to operation visitor.
	 * 
	 * @param producer producer passed on to the presenter
	 */
	public void setOperationProducer(OperationVisitor producer)
	{
		presenter.setOperationProducer(producer);
	}

	public void setStampRenderer(RenderTheme stampRenderer)
	{
		this.stampRenderer = stampRenderer;
		presenter.setStampRenderer(stampRenderer);
	}

	/**
	 * Set a reference of view state to current contextual popup view. Remove the old view state from the observer if
	 * available. Register new watcher to the view state.
	 */
	public void setViewState(DocumentCanvas viewState)
	{
		// Detaches from the old state first, so updates from it no longer reach this view. The new
		// state must be non-null.
		if (this.viewState != null)
		{
			this.viewState.deleteObserver(this);
		}
		this.viewState = viewState;
		this.viewState.addObserver(this);

		if (popup != null)
		{
			popup.setViewState(this.viewState);
		}
	}

	/**
	 * Method is registered to the observer list of the given view state and will be triggered when changes is detected by
	 * observable object view state.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		// Full-screen text editing always hides the popup.
		if (this.viewState.isEditingTextFullScreen())
		{
			removeView(popup);
			return;
		}

		if (observable == viewState && viewState.getActiveNode() != null)
		{
			DaltetroDomNode daltetroDomNode = viewState.getActiveNode();
			TransformMatrix transformation = this.viewState.getModelToViewTransform();
			presenter.setModelToViewTransform(transformation);
			// A new popup is built on each update, so the old one is removed first to avoid
			// stacking.
			if (popup != null)
			{
				removeView(popup);
			}
			popup = presenter.createPopupAbove(daltetroDomNode);
			if (popup == null)
				return;
			anchor = presenter.getAnchorAbove(daltetroDomNode);
			// The popup goes above only if it fits below the top edge; otherwise a below-variant
			// and anchor are used. For example, with anchor y 120 and height 150, it goes below.
			boolean placeAbove = anchor.y - popup.getMeasuredHeight() > 0;

			if (!placeAbove)
			{
				popup = presenter.createPopupBelow(daltetroDomNode);
				anchor = presenter.getAnchorBelow(daltetroDomNode);
			}

			// pass the view state on to the popup
			popup.setViewState(this.viewState);

			int top = placeAbove ? anchor.y - popup.getMeasuredHeight() : anchor.y;

			// top and left
			int left = anchor.x - (popup.getMeasuredWidth() / 2);
			// The popup is centered on the anchor's x position.
			int right = anchor.x + (popup.getMeasuredWidth() / 2);

			// Correct for node on right side of screen
			if (right > this.viewState.getScreenWidth())
			{
				// Moves the popup left so its right edge lines up with the screen width.
				left = this.viewState.getScreenWidth() - popup.getMeasuredWidth();
			}

			// Set position based on rectangle anchor point
			setX(left);
			setY(top);

			// add the popup
			addView(popup);
		}
		else
		{
			// Any other observable, or no active node, clears the popup.
			removeView(popup);
			popup = null;
		}
	}

	/**
	 * Removes the current popup, if any.
	 */
	public void removeCurrentPopup()
	{
		if(popup != null) {
			removeView(popup);
			popup = null;
		}
	}
}
