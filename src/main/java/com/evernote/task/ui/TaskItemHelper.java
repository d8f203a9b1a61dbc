/*
 * Draws and reports swipe gestures on task rows through ItemTouchHelper callbacks.
 * getMovementFlags asks the listener, per adapter position, whether left and right swipes are
 * allowed, and dragging stays off. While a row is swiped, onChildDraw paints a colored strip and
 * an icon behind it and records in swipeDirection which action the current offset selects. When
 * the swipe completes, onSwiped hands that last recorded value to the listener, so the reported
 * action depends on the most recent onChildDraw call before it. The paint, background color and
 * current icon belong to the helper, not to a row, and carry over from one draw to the next.
 */
package com.evernote.task.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.util.SvgBitmapUtil;
import com.obnevio.oldEverTask.R;


/**
 * Responsible for swipe gesture interaction.
 */
public class TaskItemHelper extends ItemTouchHelper.Callback {

    // Passed to the listener on swipe: -1 finish, 1 category, 2 due time.
    private int swipeDirection = 0;
    /**
     * Shared by strip and icon drawing; its color is set again before every strip, and the icon is
     * then drawn with that same paint.
     */
    private Paint paint = new Paint();
    /**
     * Zero means no color has been chosen yet, so a left swipe draws nothing until an active drag
     * has set one.
     */
    private int backgroundColor = 0;
    /**
     * Gap in pixels between the moving row edge and the icon.
     */
    private int iconMargin;
    /**
     * Side length in pixels of every square swipe icon.
     */
    private int iconSize;
    private int grayColor;
    private int greenColor;
    private int lightBlueColor;
    private int darkBlueColor;
    private Bitmap finishedIcon;
    private Bitmap categorySetIcon;
    private Bitmap categoryUnsetIcon;
    private Bitmap dueTimeSetIcon;
    private Bitmap dueTimeUnsetIcon;
    /**
     * Icon of the last active swipe frame; it is kept after release because inactive left-swipe
     * frames do not reassign it.
     */
    private Bitmap currentIcon;
    /**
     * May be null, in which case no swipe is allowed and nothing is reported.
     */
    private ItemSwipeListener listener;

    /**
     * Loads all colors, sizes and icons once, so onChildDraw does no resource lookup or decoding
     * per frame; each icon is decoded as an iconSize by iconSize bitmap.
     */
    public TaskItemHelper(ItemSwipeListener itemSwipeListener, Context context) {
        this.listener = itemSwipeListener;
        paint.setColor(ContextCompat.getColor(context, R.color.task_green));
        paint.setAntiAlias(true);
        iconMargin = context.getResources().getDimensionPixelSize(R.dimen.task_item_slide_margin);
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.task_item_slide_size);
        finishedIcon = SvgBitmapUtil.decodeBitmap(context.getResources(), R.drawable.task_item_finished,
                iconSize, iconSize, true);
        categorySetIcon = SvgBitmapUtil.decodeBitmap(context.getResources(), R.drawable.task_item_slide_category_setted,
                iconSize, iconSize, true);
        categoryUnsetIcon = SvgBitmapUtil.decodeBitmap(context.getResources(), R.drawable.task_item_slide_category_unset,
                iconSize, iconSize, true);
        dueTimeUnsetIcon = SvgBitmapUtil.decodeBitmap(context.getResources(), R.drawable.task_item_slide_due_time_unset,
                iconSize, iconSize, true);
        dueTimeSetIcon = SvgBitmapUtil.decodeBitmap(context.getResources(), R.drawable.task_item_slide_due_time_setted,
                iconSize, iconSize, true);
        grayColor = ContextCompat.getColor(context, R.color.task_item_slide_gray);
        greenColor = ContextCompat.getColor(context, R.color.task_green);
        lightBlueColor = ContextCompat.getColor(context, R.color.task_item_slide_light_blue);
        darkBlueColor = ContextCompat.getColor(context, R.color.task_item_slide_dark_blue);
    }

    /**
     * Rows never reorder; returning false rejects every move.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
        return false;
    }

    /**
     * LEFT is added when canSwipeLeft holds and RIGHT when canFinish holds, and the two are OR'd
     * together with no drag flags; without a listener the flags are 0 and the row cannot be
     * swiped.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        boolean allowSwipe = listener != null;
        int swipeFlag = 0;
        if (allowSwipe) {
            if (listener.canSwipeLeft(viewHolder.getAdapterPosition())) {
                swipeFlag = ItemTouchHelper.LEFT;
            }
            if (listener.canFinish(viewHolder.getAdapterPosition())) {
                swipeFlag |= ItemTouchHelper.RIGHT;
            }
        }
        return makeMovementFlags(0, swipeFlag);
    }

    /**
     * A swipe counts once it passes the 0.15 fraction, the same factor onChildDraw uses to switch
     * from gray to green or light blue.
     */
    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.15F;
    }

    /**
     * Together with onMove returning false, a long press never starts a drag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Acts only in the swipe state, painting the revealed area before the superclass translates
     * the row. A right swipe draws a strip from the row's left edge to dX with the finished icon,
     * gray below 15% of the width and green past it. A left swipe picks its zone only while the
     * finger is down: for a 400 px row, dX -40 gives gray and category, -100 gives light blue and
     * category, and -250 gives dark blue and due time.
     */
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            RecyclerView.ViewHolder holder = viewHolder;
            View itemView = holder.itemView;
            int itemHeight = itemView.getHeight();
            // Top edge of the row in the parent's coordinates, derived from its bottom and height.
            int top = itemView.getBottom() - itemHeight;
            if (dX > 0) {
                if (dX > 0.15F * itemView.getWidth()) {
                    backgroundColor = greenColor;
                } else {
                    backgroundColor = grayColor;
                }
                currentIcon = finishedIcon;

                float startOffset = itemView.getLeft();
                float endOffset = dX;
                float iconTop = top;
                float iconBottom = itemView.getBottom();
                paint.setColor(backgroundColor);
                c.drawRect(startOffset, iconTop, endOffset, iconBottom, paint);
                drawIcon(c, itemView, dX, top, currentIcon);
                // A right swipe always selects finish, overwriting any earlier left-swipe choice.
                swipeDirection = -1;
            } else {
                // After release, the color, icon and direction from the last active frame are
                // kept, so the chosen action does not change while the row settles.
                if (isCurrentlyActive) {
                    // Less than 15% of the width to the left.
                    if (dX > -itemView.getWidth() * 0.15F) {
                        backgroundColor = grayColor;
                        // A task that has a category shows the unset icon, and one without shows
                        // the set icon.
                        if (listener != null && listener.hasCategory(viewHolder.getAdapterPosition())) {
                            currentIcon = categoryUnsetIcon;
                        } else {
                            currentIcon = categorySetIcon;
                        }
                        swipeDirection = 1;
                    } else if (dX > -itemView.getWidth() * 0.5F) {
                        backgroundColor = lightBlueColor;
                        if (listener != null && listener.hasCategory(viewHolder.getAdapterPosition())) {
                            currentIcon = categoryUnsetIcon;
                        } else {
                            currentIcon = categorySetIcon;
                        }
                        swipeDirection = 1;
                    } else {
                        // Past half the width the action becomes due time, and the icon shows
                        // whether the task already has one.
                        backgroundColor = darkBlueColor;
                        if (listener != null && listener.hasDueTime(viewHolder.getAdapterPosition())) {
                            currentIcon = dueTimeSetIcon;
                        } else {
                            currentIcon = dueTimeUnsetIcon;
                        }
                        swipeDirection = 2;
                    }
                }
                // Nothing is drawn until an active left swipe has chosen both a color and an icon;
                // they start as 0 and null.
                if ((backgroundColor != 0 && currentIcon != null)) {
                    // The strip runs from the row's right edge back by the swipe distance: for a
                    // 400 px row at dX -100 it spans 300 to 400.
                    float startOffset = itemView.getWidth() + dX;
                    float endOffset = (float) itemView.getWidth();
                    float iconTop = top;
                    float iconBottom = itemView.getBottom();
                    paint.setColor(backgroundColor);
                    c.drawRect(startOffset, iconTop, endOffset, iconBottom, paint);
                    drawIcon(c, itemView, dX, top, currentIcon);
                }
            }
        }
        // The superclass applies the dX translation to the row after its background has been
        // painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onItemSwiped(viewHolder.getAdapterPosition(), swipeDirection);
        }
    }

    /**
     * Places the icon just outside the moving row edge, centered vertically with integer division.
     * For a right swipe, left is dX - iconMargin - iconSize, which ends the icon one margin before
     * the row. For a left swipe, left is width + dX + iconMargin; with width 400, dX -100 and a 16
     * px margin, the icon starts at 316.
     */
    private void drawIcon(Canvas c, View itemView, float dX, int top, Bitmap iconBitmap) {
        Rect destRect = new Rect();
        destRect.left = (int) (dX + (dX > 0 ? -iconMargin - iconSize : itemView.getWidth() + iconMargin));
        destRect.top = top + (itemView.getBottom() - top - iconSize) / 2;
        destRect.right = destRect.left + iconSize;
        destRect.bottom = destRect.top + iconSize;
        c.drawBitmap(iconBitmap, null, destRect, paint);
    }

    /**
     * Every callback is keyed by adapter position, and the direction passed to onItemSwiped is the
     * swipeDirection code, not an ItemTouchHelper flag.
     */
    public interface ItemSwipeListener {

        boolean canSwipeLeft(int position);

        boolean canFinish(int position);

        boolean hasCategory(int position);

        boolean hasDueTime(int position);

        void onItemSwiped(int position, int direction);
    }
}
