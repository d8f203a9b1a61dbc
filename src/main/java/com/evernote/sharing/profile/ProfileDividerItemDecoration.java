/*
 * Draws a divider drawable after every visible item of a RecyclerView except the last, in vertical
 * or horizontal lists. getItemOffsets reserves room after each item equal to the drawable's
 * intrinsic height or width, and onDraw paints the drawable into that gap. In vertical lists,
 * optional start and end insets shorten the drawable, and the uncovered ends are filled with
 * white.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.oldEverTask.R;

/**
 * a decoration control the line between list items
 */
public class ProfileDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    /**
     * Pixel insets at the left and right of vertical dividers; horizontal lists ignore them.
     */
    private int insetStart;
    private int insetEnd;

    /**
     * White fill painted underneath inset dividers.
     */
    private Paint dividerPaint;

    private int orientation;

    public ProfileDividerItemDecoration(Context context, int orientation, int divideDrawable, int insetStart, int
            insetEnd) {
        divider = context.getResources().getDrawable(divideDrawable);

        this.insetStart = insetStart;
        this.insetEnd = insetEnd;

        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.white));
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);

        // Only LinearLayout's two orientation constants are accepted.
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayout.VERTICAL) {
            // Adds the divider's height below every item, including the last, although no divider
            // is drawn there.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayout.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            // Stops one short of the child count, so the last visible child gets no divider.
            for (int i = 0; i < childCount - 1; i++) {
                parent.getAdapter().getItemViewType(i);

                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                // With insets, a full-width white bar is painted first and the drawable is drawn
                // narrower on top of it; for example, in a 1080-wide list without padding, insets
                // of 48 and 0 draw the drawable from 48 to 1080 over a white bar from 0 to 1080.
                if (insetStart > 0 || insetEnd > 0) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                    divider.setBounds(left + insetStart, top, right - insetEnd, bottom);
                } else {
                    divider.setBounds(left, top, right, bottom);
                }
                divider.draw(c);
            }
        } else {
            //if no-vertical draw divider use margin instead of insetStart and insetEnd
            int paddingTop = parent.getPaddingTop();
            int paddingBottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();

                // Vertical dividers span the parent's height inside its top and bottom padding.
                divider.setBounds(left, paddingTop, right, paddingBottom);
                divider.draw(c);
            }
        }
    }

}
