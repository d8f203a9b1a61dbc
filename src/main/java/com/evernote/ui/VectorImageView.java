/*
 * An image view that can tint its drawable from a color state list. Once a list is set, each
 * drawable-state change looks up the color for the current state and applies it as a color filter.
 * All three constructors clear the list and call the empty init hook, which subclasses can
 * override.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class VectorImageView extends AppCompatImageView
{
	private ColorStateList tintList;

	public VectorImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		tintList = null;
		init();
	}

	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		ColorStateList colorStateList = tintList;
		if (colorStateList != null)
		{
			// A state with no matching entry gets color 0.
			setDrawableColor(colorStateList.getColorForState(getDrawableState(), 0));
		}
	}

	protected void init()
	{
	}

	public void setColorStateListRes(int resId)
	{
		tintList = getResources().getColorStateList(resId);
	}

	public void setDrawableColor(int color)
	{
		setColorFilter(color);
	}

	public VectorImageView(Context context)
	{
		super(context);
		tintList = null;
		init();
	}

	public VectorImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		tintList = null;
		init();
	}
}
