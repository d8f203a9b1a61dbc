package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnevio.oldEverTask.R;

import java.util.Arrays;

public class LinearLayoutWeightLimit extends LinearLayout {

    public LinearLayoutWeightLimit(Context context) {
        super(context);
    }

    private int[] childSizes;

    private float getOriginalWeight(View child) {
	Object weight = child.getTag(R.id.tag_original_weight);
	return (weight instanceof Float) ? (Float) weight : 0;
    }

    private void applyWeightAndSize(boolean horizontal, View child, float weight, int sizeInPixels) {
	LinearLayout.LayoutParams layoutParams = ((LayoutParams) child.getLayoutParams());

	if (layoutParams.weight != weight) {
	    layoutParams.weight = weight;
	    child.setLayoutParams(layoutParams);
	}

	if (horizontal) {
	    if (layoutParams.width != sizeInPixels) {
		layoutParams.width = sizeInPixels;
		child.setLayoutParams(layoutParams);
	    }
	} else {
	    if (layoutParams.height != sizeInPixels) {
		layoutParams.height = sizeInPixels;
		child.setLayoutParams(layoutParams);
	    }
	}
    }

    /**
     * Weighted children that fit in their share are shown at their wanted size with weight 0; only
     * those needing more than their share keep the original weight and split the space. The
     * original weight is kept in a view tag because the layout params weight is overwritten here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	boolean isHorizontal = getOrientation() == HORIZONTAL;

	int padding = isHorizontal ? (getPaddingLeft() + getPaddingRight()) : (getPaddingTop() + getPaddingBottom());

	int maxSize = MeasureSpec.getSize(isHorizontal ? widthMeasureSpec : heightMeasureSpec) - padding;

	if (maxSize <= 0) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    return;
	}

	int childCount = getChildCount();
	int totalChildSize = 0;
	float totalOriginalWeight = 0;

	if (childSizes == null || childSizes.length != childCount) {
	    childSizes = new int[childCount];
	} else {
	    Arrays.fill(childSizes, 0);
	}

	// space left for weighted views once the non-weighted ones are taken out
	int remainingSize = maxSize;

	for (int idx = 0; idx < childCount; ++idx) {
	    View child = getChildAt(idx);
	    LayoutParams childParams = (LayoutParams) child.getLayoutParams();

	    // The tag is written only the first time, so later weight changes to the layout params are
	    // ignored in favor of the first value seen.
	    Object origWeightTag = child.getTag(R.id.tag_original_weight);
	    float originalWeight;
	    if (origWeightTag instanceof Float) {
		originalWeight = (Float) origWeightTag;
	    } else {
		originalWeight = childParams.weight;
		child.setTag(R.id.tag_original_weight, originalWeight);
	    }

	    // GONE children still count toward the total weight, which shrinks every visible child's
	    // share.
	    totalOriginalWeight += originalWeight;

	    // ignore GONE child
	    if (child.getVisibility() == View.GONE) {
		continue;
	    }

	    // measure with parent's max size
	    if (isHorizontal) {
		// UNSPECIFIED lets the child report its natural size, capped by nothing, so it can exceed
		// maxSize.
		child.measure(MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
		childSizes[idx] = child.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;
	    } else {
		child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.UNSPECIFIED));
		childSizes[idx] = child.getMeasuredHeight() + childParams.topMargin + childParams.bottomMargin;
	    }

	    if (originalWeight <= 0) {
		// a non-weighted view, so it takes fixed size which we should
		// exclude from the remaining size
		remainingSize -= childSizes[idx];
	    }

	    totalChildSize += childSizes[idx];
	}

	// early termination:
	//   - no views(or GONEs) in this layout
	//   - no weighted views in this layout
	if (totalChildSize <= 0 || totalOriginalWeight <= 0) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    return;
	}

	// Everything fits, so weighted children go back to wrap_content at weight 0 rather than
	// stretching.
	if (totalChildSize <= maxSize) {
	    // no need to play around weight.
	    // reset the modified weight/size for views whose original weight is
	    // greater than 0
	    for (int idx = 0; idx < childCount; ++idx) {
		View child = getChildAt(idx);

		if (getOriginalWeight(child) > 0 && child.getVisibility() != View.GONE) {
		    applyWeightAndSize(isHorizontal, child, 0, LayoutParams.WRAP_CONTENT);
		}
	    }

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    return;
	}

	for (int idx = 0; idx < childCount; ++idx) {
	    View child = getChildAt(idx);
	    float originalWeight = getOriginalWeight(child);

	    // ignore gone or non-weighted views
	    if (originalWeight <= 0 || child.getVisibility() == View.GONE) {
		continue;
	    }

	    // Example: weights 1 and 1, remainingSize 400. A child wanting 150 is under its 200 share
	    // and wraps; one wanting 300 keeps weight 1 with size 0.
	    if (childSizes[idx] < (originalWeight / totalOriginalWeight) * remainingSize) {
		// the wanted size is less than the weighted size, so we set the
		// weight to 0 and show it as the size it wanted
		applyWeightAndSize(isHorizontal, child, 0, LayoutParams.WRAP_CONTENT);
	    } else {
		// the wanted size is still not enough. So we restore its
		// weight
		applyWeightAndSize(isHorizontal, child, originalWeight, 0);
	    }
	}

	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public LinearLayoutWeightLimit(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public LinearLayoutWeightLimit(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }
}
