// Stand-in for DragSortListView's controller (not served): a long press on a row of the list starts dragging it; the
// floating view is a picture of the row.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Unlike the library's controller, with its drag handle, start modes and fling or click removal,
 * this one lifts a row only on a long press anywhere on it and never removes one.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView listView;
    private final GestureDetector detector;
    private boolean sortEnabled = true;

    public DragSortController(DragSortListView dslv) {
        listView = dslv;
        detector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                int flat = startDragPosition(e);
                if (sortEnabled && flat != ListView.INVALID_POSITION) {
                    View row = listView.getChildAt(flat - listView.getFirstVisiblePosition());
                    startDrag(flat - listView.getHeaderViewsCount(), 0, (int) e.getY() - row.getTop());
                }
            }
        });
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }

    /** The list position (with header views) of the row that a drag from this touch would lift, or INVALID_POSITION. */
    public int startDragPosition(MotionEvent ev) {
        int flat = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
        int headers = listView.getHeaderViewsCount();
        int last = listView.getCount() - listView.getFooterViewsCount();
        return flat >= headers && flat < last ? flat : ListView.INVALID_POSITION;
    }

    public boolean startDrag(int position, int deltaX, int deltaY) {
        return listView.startDrag(position, deltaX, deltaY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (listView.isDragEnabled() && !listView.isDragging()) {
            detector.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView image = new ImageView(listView.getContext());
        image.setImageBitmap(bitmap);
        return image;
    }

    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        // Drops the picture but never recycles the bitmap, which the library's float view manager
        // recycles here.
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
    }
}
