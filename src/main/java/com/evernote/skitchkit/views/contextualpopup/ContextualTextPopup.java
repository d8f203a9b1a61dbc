/*
 * Popup for a text node with two style buttons. A click sets the node's style to bubble or
 * paragraph. updateSelection then marks the matching button selected and copies the style into the
 * view state as the current text style.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.evernote.skitchkit.models.DaltetroDomText;
import com.obnevio.oldEverTask.R;

/**
 * Represents the popup for a text node, providing text node contextual functions.
 */
@SuppressLint("ViewConstructor")
public class ContextualTextPopup extends AbstractContextualNodePopup implements View.OnClickListener
{
	/**
	 * Style buttons and the current text node
	 */
	private View		cartoonButton;
	private View		plainButton;
	private DaltetroDomText	textNode;

	/**
	 * Constructor
	 * 
	 * @param textNode text node whose style this popup edits
	 */
	public ContextualTextPopup(Context context, DaltetroDomText textNode)
	{
		super(context, R.layout.skchk_contextual_text_window);
		this.textNode = textNode;
		// Runs after the base constructor has inflated the layout and called initViews, so the
		// buttons already exist here.
		updateSelection();
	}

	private void updateSelection()
	{
		// Without a text node, no button is marked and the view state is left unchanged.
		if (this.textNode == null)
		{
			return;
		}

		DaltetroDomText.TextStyle currentStyle = this.textNode.getTextStyle();

		if (cartoonButton != null && plainButton != null)
		{
			cartoonButton.setSelected(currentStyle == DaltetroDomText.TextStyle.BUBBLE_TEXT);
			plainButton.setSelected(currentStyle == DaltetroDomText.TextStyle.PARAGRAPH_TEXT);

			// The view state stays null until setViewState is called, so before that only the
			// buttons change.
			if (getViewState() != null)
			{
				getViewState().setCurrentTextStyle(currentStyle);
			}
		}
	}

	/**
	 * Refresh the UI current contextual popup window.
	 */
	@Override
	public void refresh()
	{
		View currentContainer = findViewById(R.id.container);
		currentContainer.setBackgroundResource(R.drawable.skchk_text_style_callout_caret_up_middle);
	}

	@Override
	protected void initViews()
	{
		cartoonButton = findViewById(R.id.cartoon);
		cartoonButton.setOnClickListener(this);

		plainButton = findViewById(R.id.plain);
		plainButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// A click on any other view leaves the style unchanged but still refreshes the selection.
		if (v == cartoonButton)
		{
			textNode.setTextStyle(DaltetroDomText.TextStyle.BUBBLE_TEXT);
		}
		else if (v == plainButton)
		{
			textNode.setTextStyle(DaltetroDomText.TextStyle.PARAGRAPH_TEXT);
		}

		updateSelection();
	}
}
