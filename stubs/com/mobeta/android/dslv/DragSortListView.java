// Stand-in for DragSortListView (not served): a ListView whose rows can be dragged to a new place. The row follows
// the finger as a floating view; the listeners hear each move and the drop. As in the library, each row of the adapter
// comes wrapped in an item container of its own.
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /** Makes, moves and drops the view that floats under the finger. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        /** May change {@code location}, the float view's top left, to keep it in bounds. */
        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragSortListener extends DropListener, DragListener, RemoveListener {
    }

    private FloatViewManager floatViewManager;
    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;
    private View floatingHeader;

    private View floatView;
    private View hiddenRow;
    private final Point floatLocation = new Point();
    private final Point touch = new Point();
    private int touchOffsetY;
    private int fromPosition = -1;
    private int toPosition = -1;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
    }

    /** The given adapter, each of its rows wrapped in an item container (the library's DragSortItemView). */
    private final class AdapterWrapper extends BaseAdapter {
        private final ListAdapter adapter;

        AdapterWrapper(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This is always a plain FrameLayout. The library wraps a Checkable row in a checkable
            // container, so the list's checked state reaches the row there but not here.
            FrameLayout item = convertView != null ? (FrameLayout) convertView : new FrameLayout(getContext());
            View old = item.getChildCount() > 0 ? item.getChildAt(0) : null;
            View row = adapter.getView(position, old, DragSortListView.this);
            if (row != old) {
                item.removeAllViews();
                item.addView(row);
            }
            return item;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setDragSortListener(DragSortListener listener) {
        setDropListener(listener);
        setDragListener(listener);
        setRemoveListener(listener);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** A view that floats over the top of the list; a dragged row doesn't go under it while it shows. */
    public void setFloatingHeader(View header) {
        floatingHeader = header;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Lifts the row at {@code position} (counted without header views); {@code deltaY} is where the finger is within
     * the row. Returns false when dragging is off or a drag runs.
     */
    public boolean startDrag(int position, int deltaX, int deltaY) {
        if (!dragEnabled || floatViewManager == null || isDragging() || getAdapter() == null) {
            return false;
        }
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View view = floatViewManager.onCreateFloatView(position);
        if (view == null) {
            return false;
        }
        view.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        floatView = view;
        hiddenRow = row;
        // Only the lifted row turns see-through and the other rows keep their places. The library
        // instead shrinks that row and opens a gap that follows the float view.
        row.setAlpha(0f);
        touchOffsetY = deltaY;
        fromPosition = position;
        toPosition = position;
        floatLocation.set(row.getLeft(), row.getTop());
        invalidate();
        return true;
    }

    /** Ends the drag: with {@code remove} the row is removed, else it is dropped where it is. */
    public boolean stopDrag(boolean remove) {
        if (!isDragging()) {
            return false;
        }
        int from = fromPosition;
        int to = toPosition;
        // The drag ends at once and the listeners hear it straight away. The library can first
        // play a drop or removal animation.
        endDrag();
        if (remove) {
            if (removeListener != null) {
                removeListener.remove(from);
            }
        } else if (dropListener != null) {
            dropListener.drop(from, to);
        }
        return true;
    }

    public void cancelDrag() {
        if (isDragging()) {
            endDrag();
        }
    }

    private void endDrag() {
        View view = floatView;
        floatView = null;
        if (hiddenRow != null) {
            hiddenRow.setAlpha(1f);
            hiddenRow = null;
        }
        floatViewManager.onDestroyFloatView(view);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                stopDrag(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void moveFloatView(int x, int y) {
        int top = floatingHeader != null && floatingHeader.getVisibility() == VISIBLE ? floatingHeader.getHeight() : 0;
        touch.set(x, y);
        // The float keeps x at 0. Only floatingHeader's height and the list's height bound it, so
        // it may pass over header and footer views. The library stops it at the first and last
        // items when those show.
        floatLocation.set(0, Math.max(top, Math.min(y - touchOffsetY, getHeight() - floatView.getHeight())));
        floatViewManager.onDragFloatView(floatView, floatLocation, touch);
        int middle = floatLocation.y + floatView.getHeight() / 2;
        int flat = pointToPosition(getWidth() / 2, middle);
        if (flat != INVALID_POSITION) {
            int count = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
            int target = Math.max(0, Math.min(count - 1, flat - getHeaderViewsCount()));
            if (target != toPosition) {
                if (dragListener != null) {
                    dragListener.drag(toPosition, target);
                }
                toPosition = target;
            }
        }
        int edge = getHeight() / 8;
        if (y < top + edge) {
            smoothScrollBy(-edge / 2, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 2, 50);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatLocation.x, floatLocation.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
