/*
 * Decorates a RecyclerView. getItemOffsets reserves no extra space around any item. After the
 * children are drawn, onDrawOver draws a rectangle with the default shared Paint below each
 * visible child except the first, spanning the list's padded width.
 */
package com.evernote.task.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class TaskNoteSearchItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Both branches set every offset to 0, so the first item gets the same zero spacing as all
        // the others.
        if (position == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Starting at index 1 skips the first child currently attached, not adapter position 0. A
        // line is therefore drawn under children 1 to childCount-1 only.
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The rectangle starts just under the child's bottom margin. Because bottom is top
            // plus 0, it spans left to right with zero height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + 0;
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
