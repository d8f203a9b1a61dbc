/*
 * Lays out children in wrapped rows like WrapLayout. While collapsed it caps them at maxVisible
 * rows and replaces the children that do not fit with an overflow view showing their count. Each
 * onMeasure restores the children hidden by the previous pass, then runs a placement pass to find
 * how many trailing children must go. Those children are detached into hiddenViews, and the rest
 * are measured to size the layout. onMeasure adds overflowView as a child, so setOverflowView
 * should be called before the first measure.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.bubblefield.WrapLayout;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A version of {@link WrapLayout} that supports hiding children that take up more than N rows.
 */
public class ViewPresenceWrapLayout extends WrapLayout {

  private int maxVisible;
  /**
   * Starts true, so a new layout caps its rows until expand is called.
   */
  private boolean collapsed = true;
  /**
   * Children detached by the previous measure pass. They are re-appended at the start of the next
   * pass, so every pass decides from the full set.
   */
  private List<View> hiddenViews = new ArrayList<View>();
  /**
   * Appended after the real children only when some are hidden. When it is a TextView, its text
   * becomes the hidden count.
   */
  private View overflowView;

  public ViewPresenceWrapLayout(Context context) {
    super(context);
    maxVisible = 3;
  }

  public void collapse() {
    collapsed = true;
    // requestLayout triggers a new onMeasure, which re-evaluates what to hide under the new cap.
    requestLayout();
  }

  public void expand() {
    collapsed = false;
    requestLayout();
  }

  public ViewPresenceWrapLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ViewPresenceWrapLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.ViewPresenceWrapLayout, defStyle, 0);
    // Index 0 of the styleable array holds the row cap, and 3 rows is the fallback when the
    // attribute is absent.
    maxVisible = a.getInt(0, 3);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The placement pass reads getMeasuredWidth from each child without measuring it, so it relies
    // on the sizes left by super.onMeasure.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Same as view layout except we pretend we don't have the rightmost view
    int parentLeft = getPaddingLeft();
    int parentWidth = MeasureSpec.getSize(widthMeasureSpec) -
        parentLeft - getPaddingRight();
    int parentHeight = MeasureSpec.getSize(heightMeasureSpec) -
        getPaddingTop() - getPaddingBottom();

    // Get rid of overflow from last pass
    removeView(overflowView);
    // Hidden views were the trailing children, so appending them restores the original order. The
    // overflow view is removed first and then re-appended so it sits last.
    for (View view : hiddenViews) {
      addView(view);
    }
    hiddenViews.clear();
    // And now add back as last child
    addView(overflowView);

    // The overflow view is the last child, so excluding one leaves exactly the real children.
    int count = getChildCount() - 1; // Actual number we'll consider

    int x = getPaddingLeft();
    int y = getPaddingTop();

    int rows = 1;
    int rowHeight = 0;
    // When expanded the cap is effectively unlimited, so the hiding branch below is never reached.
    int maxRows = Integer.MAX_VALUE;
    if (collapsed) {
      maxRows = maxVisible;
    }
    // Worked example with zero padding, width 300, a cap of 3, a 40-wide overflow view, and ten
    // children each 90 wide with spacing 10. Three children fit per row. On row three, child 6
    // ends at x=100 and child 7 at x=200. Child 8 fails because 200+100+40>300, so toHide=10-8=2
    // and the overflow view shows +2.
    int toHide = 0;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        int childw = child.getMeasuredWidth();
        final WrapLayoutParams lp =
            (WrapLayoutParams) child.getLayoutParams();
        // Wrapping is allowed only below the cap. On the last allowed row, children stay on that
        // row and are tested for fit instead.
        if (x + childw + lp.horizontalSpacing > parentWidth && rows < maxRows) {
          // Ran out of room, so wrap to a new row
          ++rows;
          x = getPaddingLeft();
          rowHeight = child.getMeasuredHeight() +
              (int) lp.verticalSpacing;
        }
        if (rows >= maxRows) {
          // The final real child needs room only for itself, because nothing follows it if
          // everything fits. Any earlier child must also leave room for the overflow view and the
          // right padding.
          if (i == count - 1) {
            if (x + childw + lp.horizontalSpacing > parentWidth) {
              // toHide counts this child and every child after it, since placement stops here.
              toHide = count - i;
              break;
            } else {
              x += childw + lp.horizontalSpacing;
              rowHeight = (int) Math.max(rowHeight,
                  child.getMeasuredHeight() + lp.verticalSpacing);
            }
          } else {
            if (x + childw + lp.horizontalSpacing +
                overflowView.getMeasuredWidth() + getPaddingRight() >
                    parentWidth) {
              toHide = count - i;
              break;
            } else {
              x += childw + lp.horizontalSpacing;
              rowHeight = (int) Math.max(rowHeight,
                  child.getMeasuredHeight() + lp.verticalSpacing);
            }
          }
        } else {
          x += childw + lp.horizontalSpacing;
          rowHeight =
              (int) Math.max(rowHeight, child.getMeasuredHeight() +
                  lp.verticalSpacing);
        }
      }
    }

    if (toHide > 0) {
      // Hide last children
      for (int i = count - toHide; i < count; i++) {
        // The children are collected first and removed afterwards, so the indices used by
        // getChildAt stay valid during collection.
        hiddenViews.add(getChildAt(i));
      }
      for (View view : hiddenViews) {
        removeView(view);
      }
      removeView(overflowView);
      addView(overflowView);
      // The text comes from the plus_n format string filled with the hidden count. An overflow
      // view that is not a TextView is shown unchanged.
      if (overflowView instanceof TextView) {
        ((TextView) overflowView).setText(String.format(
            getContext().getResources().getString(R.string.plus_n),
            toHide));
      }
    } else {
      // With nothing hidden, the overflow view is detached so it takes no space.
      removeView(overflowView);
    }

    // count now covers the remaining real children, plus the overflow view when it is attached.
    count = getChildCount();

    // Reset x, y with new count.
    int width = 0;
    int height = 0;
    x = getPaddingLeft();
    y = getPaddingTop();

    rowHeight = 0;

    for (int index = 0; index < count; index++) {
      final View child = getChildAt(index);
      if (child.getVisibility() != GONE) {
        final WrapLayoutParams lp =
            (WrapLayoutParams) child.getLayoutParams();

        // Limit the child's height only when the parent height is AT_MOST
        int childw = 0;
        int childh = 0;
        // Children are limited to the available height only under an AT_MOST parent. Otherwise
        // their height is left unconstrained.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
          childh = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);
        } else {
          childh = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // Each remaining child is re-measured here at most the available width, so the sizes used
        // below are fresh.
        child.measure(
            MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
            childh
        );
        childw = child.getMeasuredWidth();

        // Wrap?
        if (x + childw + getPaddingRight() > parentWidth) {
          x = getPaddingLeft();
          // A child that would run past the width starts a new row, and y moves down by the
          // finished row's height.
          y += rowHeight;
          rowHeight = child.getMeasuredHeight() +
              (int) lp.verticalSpacing;
        }
        rowHeight =
            (int) Math.max(rowHeight, child.getMeasuredHeight() +
                lp.verticalSpacing);

        x += childw + lp.horizontalSpacing;
      }
    }

    width = parentWidth;
    // Width is always the full available width. Height ends at the bottom of the last row.
    height = y + rowHeight;

    setMeasuredDimension(width, height);
  }

  public void setOverflowView(View overFlowView) {
    this.overflowView = overFlowView;
  }
}
