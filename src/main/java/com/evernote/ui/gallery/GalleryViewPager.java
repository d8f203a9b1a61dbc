package com.evernote.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The gallery's pager. Each page view carries a {@link GalleryViewState} tag with its position, so
 * the fragment can find the view of a position (the pager keeps its children in no fixed order).
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page view shown for position, or null while that page is not instantiated. */
    public View findViewAt(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof GalleryViewState && ((GalleryViewState) tag).pageIndex == position) {
                return child;
            }
        }
        return null;
    }
}
