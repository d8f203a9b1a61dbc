package com.evernote.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that recolors its drawable from a color state list whenever the view state changes.
 */
public class VectorImageView extends AppCompatImageView
{
	private ColorStateList tintList;

	public VectorImageView(Context context, AttributeSet attributeset)
	{
		super(context, attributeset);
		tintList = null;
		init();
	}

	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		ColorStateList colorstatelist = tintList;
		if (colorstatelist != null)
		{
			// Colors not covered by the list fall back to 0.
			setDrawableColor(colorstatelist.getColorForState(getDrawableState(), 0));
		}
	}

	protected void init()
	{
	}

	public void setColorStateListRes(int i)
	{
		// The new list applies only at the next drawable state change.
		tintList = getResources().getColorStateList(i);
	}

	public void setDrawableColor(int i)
	{
		setColorFilter(i);
	}

	public VectorImageView(Context context)
	{
		super(context);
		tintList = null;
		init();
	}

	public VectorImageView(Context context, AttributeSet attributeset, int i)
	{
		super(context, attributeset, i);
		tintList = null;
		init();
	}
}
