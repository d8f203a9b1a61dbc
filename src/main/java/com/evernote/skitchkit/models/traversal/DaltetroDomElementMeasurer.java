/*
 * Sorts a node's drawn size into one of five StrokeSize steps against reference sizes from a
 * ResourceFactory: vectors by line width, arrows by tool arrow size, texts by font size. Each
 * execute overload stores its answer in mSize and getSize reads it back, so the result must be
 * read before the next node is visited. The cut-offs are midpoints between neighbouring reference
 * sizes; bitmaps, stamps, plain nodes and zero sizes give null.
 */
package com.evernote.skitchkit.models.traversal;

import drawing.ResourceFactory;
import drawing.StrokeSize;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;

public class DaltetroDomElementMeasurer implements DaltetroDomVisitor
{
	/**
	 * Source of the reference sizes; the vector, arrow and text overloads call it, so it must be
	 * set before they run.
	 */
	private ResourceFactory mResourceFactory;
	/**
	 * Result of the most recent execute call; null when that node has no size.
	 */
	private StrokeSize mSize;

	public DaltetroDomElementMeasurer(ResourceFactory f)
	{
		super();
		mResourceFactory = f;
	}

	@Override
	public void execute(DaltetroDomBitmap bitmap)
	{
        mSize = null;
	}

	@Override
	public void execute(DaltetroDomNode node)
	{
	    mSize = null;
	}

	/** @return the size of the element, or null if the element has none */
	public StrokeSize getSize()
	{
		return mSize;
	}

	public void setResourceFactory(ResourceFactory f)
	{
		mResourceFactory = f;
	}


    @Override
    public void execute(DaltetroDomVector vector)
    {
        // Cleared first so an early return cannot leave the previous node's size behind.
        mSize = null;
        
        // Strokes drawn with an alpha of about 0.4 are measured against doubled stroke widths.
        float shapeFact = 1.0f;
        if (null != vector.getStrokeColor())
        {
            float alpha = vector.getStrokeColor().getAlpha();

            if (alpha > 0.39f && alpha < 0.41f)
            {
                shapeFact = 2;
            }
        }

        // A width of 0 leaves the result null.
        if (vector.getLineWidth() == 0)
        {
            mSize = null;
            return;
        }

        final float w = vector.getLineWidth();

        // With the doubled factor every reference width, and so every cut-off, doubles, so a given
        // width lands in the same or a smaller step.
        final float facSmall = shapeFact * mResourceFactory.getStrokeWidth(StrokeSize.SMALL);
        final float facMed = shapeFact * mResourceFactory.getStrokeWidth(StrokeSize.MEDIUM);
        final float facLarge = shapeFact * mResourceFactory.getStrokeWidth(StrokeSize.LARGE);
        final float facXlarge = shapeFact * mResourceFactory.getStrokeWidth(StrokeSize.XLARGE);
        final float facXXlarge = shapeFact * mResourceFactory.getStrokeWidth(StrokeSize.XXLARGE);

        // If the factory returned widths 2, 4, 8, 12 and 16, the cut-offs would be 3, 6, 10 and
        // 14, and a width of 5 would give MEDIUM; with the factor of 2 the cut-offs become 6, 12,
        // 20 and 28 and the same width gives SMALL.
        final float mSmall = getMiddle(facSmall, facMed);
        final float mMed = getMiddle(facMed, facLarge);
        final float mLarge = getMiddle(facLarge, facXlarge);
        final float mXlarge = getMiddle(facXlarge, facXXlarge);

        // Comparisons are strict, so a value equal to a cut-off goes to the larger step, and
        // anything at or past the last cut-off is XXLARGE.
        if (w < mSmall)
        {
            mSize = StrokeSize.SMALL;
        }
        else if (w < mMed)
        {
            mSize = StrokeSize.MEDIUM;
        }
        else if (w < mLarge)
        {
            mSize = StrokeSize.LARGE;
        }
        else if (w < mXlarge)
        {
            mSize = StrokeSize.XLARGE;
        }
        else
        {
            mSize = StrokeSize.XXLARGE;
        }
    }

	@Override
	public void execute(DaltetroDomArrow arrow)
	{
		mSize = null;
		
		// A null arrow or a zero tool size leaves the result null.
		if (arrow == null)
		{
		    return;
		}

		if (arrow.getToolArrowSize().floatValue() == 0)
		{
			return;
		}

		// Consider using logarithms instead of comparing the differences.
		final float fontSize = arrow.getToolArrowSize();
		// Here fontSize holds the arrow's tool size, sorted with the same midpoint rule as vector
		// widths but against the factory's arrow sizes and with no alpha factor.
		final float strSmall = mResourceFactory.getArrowSize(StrokeSize.SMALL);
		final float strMed = mResourceFactory.getArrowSize(StrokeSize.MEDIUM);
		final float strLarge = mResourceFactory.getArrowSize(StrokeSize.LARGE);
		final float strXlarge = mResourceFactory.getArrowSize(StrokeSize.XLARGE);
		final float strXXlarge = mResourceFactory.getArrowSize(StrokeSize.XXLARGE);

		final float mSmall = getMiddle(strSmall, strMed);
		final float mMed = getMiddle(strMed, strLarge);
		final float mLarge = getMiddle(strLarge, strXlarge);
		final float mXlarge = getMiddle(strXlarge, strXXlarge);

		if (fontSize < mSmall)
		{
			mSize = StrokeSize.SMALL;
		}
		else if (fontSize < mMed)
		{
			mSize = StrokeSize.MEDIUM;
		}
		else if (fontSize < mLarge)
		{
			mSize = StrokeSize.LARGE;
		}
		else if (fontSize < mXlarge)
		{
			mSize = StrokeSize.XLARGE;
		}
		else
		{
			mSize = StrokeSize.XXLARGE;
		}

	}

	@Override
	public void execute(DaltetroDomText text)
	{
		mSize = null;
		
		// A text with no font, or with a font size of 0, gets a null result.
		if (text.getFont() == null)
		{
			return;
		}

		final float fontSize = text.getFont().getSize();
		if (fontSize == 0)
		{
			return;
		}

		// Consider using logarithms instead of comparing the differences.
		final float strSmall = mResourceFactory.getTextSize(StrokeSize.SMALL);
		final float strMed = mResourceFactory.getTextSize(StrokeSize.MEDIUM);
		final float strLarge = mResourceFactory.getTextSize(StrokeSize.LARGE);
		final float strXlarge = mResourceFactory.getTextSize(StrokeSize.XLARGE);
		final float strXXlarge = mResourceFactory.getTextSize(StrokeSize.XXLARGE);

		final float mSmall = getMiddle(strSmall, strMed);
		final float mMed = getMiddle(strMed, strLarge);
		final float mLarge = getMiddle(strLarge, strXlarge);
		final float mXlarge = getMiddle(strXlarge, strXXlarge);

		if (fontSize < mSmall)
		{
			mSize = StrokeSize.SMALL;
		}
		else if (fontSize < mMed)
		{
			mSize = StrokeSize.MEDIUM;
		}
		else if (fontSize < mLarge)
		{
			mSize = StrokeSize.LARGE;
		}
		else if (fontSize < mXlarge)
		{
			mSize = StrokeSize.XLARGE;
		}
		else
		{
			mSize = StrokeSize.XXLARGE;
		}

	}

	@Override
	public void execute(DaltetroDomStamp stamp)
	{
	    mSize = null;
	}

	/**
	 * Halfway point between two sizes, e.g. 4 and 8 give 6.
	 */
	private float getMiddle(float s, float e)
	{
		return s + (e - s) / 2;
	}
}
