package com.evernote.skitchkit.views.contextualpopup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.operations.AddStampTailOperation;
import com.evernote.skitchkit.operations.Operation;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.operations.RemoveStampTailOperation;
import com.evernote.skitchkit.operations.RemoveStampTextOperation;
import com.obnevio.oldEverTask.R;

/**
 * A custom view for contextual stamp popup. After each click the icons of the label and tail buttons are updated.
 */
@SuppressLint("ViewConstructor")
public class ContextualStampPopup extends AbstractContextualNodePopup implements View.OnClickListener
{
	private ImageView					labelButton;
	private ImageView					tailButton;
	private final DaltetroDomStamp		stamp;
	private final String				text;
	private final OperationVisitor	producer;

	public ContextualStampPopup(Context context, DaltetroDomStamp stamp, String text, OperationVisitor producer)
	{
		super(context, R.layout.skchk_contextual_stamp_window);
		this.stamp = stamp;
		this.text = text;
		this.producer = producer;
		updateIcons();
	}

	/**
	 * Each icon shows the action its button would take now: remove when present, add when absent.
	 */
	private void updateIcons()
	{
		if (stamp.hasTail())
		{
			tailButton.setImageResource(R.drawable.skchk_remove_tail);
		}
		else
		{
			tailButton.setImageResource(R.drawable.skchk_add_tail);
		}

		if (stamp.hasText())
		{
			labelButton.setImageResource(R.drawable.skchk_remove_label);
		}
		else
		{
			labelButton.setImageResource(R.drawable.skchk_add_label);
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
		tailButton = (ImageView) findViewById(R.id.add_tail);
		tailButton.setOnClickListener(this);

		labelButton = (ImageView) findViewById(R.id.add_text);
		labelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == labelButton)
		{
			Operation op;
			// remove text if it is present
			if (stamp.hasText())
			{
				op = new RemoveStampTextOperation(stamp, null);
				op.apply();
				if (getViewState() != null)
				{
					getViewState().addOperationToUndoStack(op);
				}
			}
			else if (producer != null)
			{
				// add the text through the operation producer
				op = producer.createStampOperation(stamp, text, stamp.getTailAngleInDegrees());
				op.apply();
				if (getViewState() != null)
				{
					getViewState().addOperationToUndoStack(op);
				}
			}
		}
		else if (v == tailButton)
		{
			// remove tail if it is present
			if (stamp.hasTail())
			{
				Operation op;
				// Removing the tail goes through the producer with a null angle and keeps the
				// existing text; without a producer the tail alone is removed.
				op = producer != null ? producer.createStampOperation(stamp, stamp.getText(), null)
						: new RemoveStampTailOperation(stamp);
				op.apply();
				if (getViewState() != null)
				{
					getViewState().addOperationToUndoStack(op);
				}
			}
			else
			{
				// add tail to the Stamp
				AddStampTailOperation operation = new AddStampTailOperation(stamp);
				operation.apply();

				if(getViewState() != null)
				{
					getViewState().addOperationToUndoStack(operation);
				}
			}
		}
		// Icons are refreshed after every click so they match the new stamp state.
		updateIcons();
	}
}
