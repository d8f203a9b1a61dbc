/*
 * A ViewPager whose paging by swipe can be turned off. When it hosts a NotebookPagerAdapter, it
 * answers upward scroll checks from the current page's list. With swipe off, both the intercept
 * and the touch handlers return false, so the pager neither takes touches nor pages.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.ui.notebook.NotebookPagerAdapter;

public class CustomViewPager extends ViewPager {

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomViewPager(Context context) {
    super(context);
  }

  @Override
  public boolean canScrollVertically(int direction) {
    // Direction -1 asks whether content can scroll up. The answer is false when the page has no
    // list, and otherwise true only when the list is not at its top.
    if (direction == -1) {
      PagerAdapter adapter = getAdapter();
      if (adapter instanceof NotebookPagerAdapter) {
        NotebookPagerAdapter pagerAdapter = (NotebookPagerAdapter) adapter;
        ListView listView = pagerAdapter.getPageFragment(getCurrentItem()).listView;
        return listView != null && listView.canScrollVertically(direction);
      }
    }
    return super.canScrollVertically(direction);
  }

  /**
   * Swiping is on by default until setEnabledSwipe(false) is called.
   */
  private boolean swipeEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setEnabledSwipe(boolean enable) {
        this.swipeEnabled = enable;
    }

}
