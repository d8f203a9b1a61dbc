/*
 * Draws a row of page dots for a ViewPager, one ImageView per adapter page, and highlights the dot
 * of the current page. setViewPager makes this view the pager's page change listener, resizes the
 * row to the adapter's page count and highlights the current page. After that, each onPageSelected
 * call forwards to an optional outside listener and swaps the images of the old and new dots.
 * selectedPage holds the highlighted index between these calls.
 */
package com.evernote.market.shopwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnevio.oldEverTask.R;

public class ShopWindowViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager = null;
    private ViewPager.OnPageChangeListener pageChangeListener = null;
    /**
     * Index of the dot that shows the focus image, or -1 when none does.
     */
    private int selectedPage = -1;
    /**
     * Fixed width of each dot, read once from a dimension resource.
     */
    private final int itemWidth;
    private int pageIndicatorRes = R.drawable.carousel_page_indicator;
    private int pageFocusIndicatorRes = R.drawable.carousel_page_indicator_focus;
    private final Context context;

    public ShopWindowViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ShopWindowViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        itemWidth = (int)context.getResources().getDimension(R.dimen.carousel_page_indicator_width);
    }

    /**
     * Resets the old page first, then highlights the new one; when both are the same page the
     * highlight wins, so the dot ends up focused.
     */
    private void updateIndicators() {
        // Relies on setViewPager having run, since viewPager is read directly.
        int currentPage = viewPager.getCurrentItem();
        if (selectedPage != -1) {
            ImageView currentImage = (ImageView) getChildAt(selectedPage);
            currentImage.setImageResource(pageIndicatorRes);
        }
        if (currentPage >= 0) {
            ImageView currentImage = (ImageView) getChildAt(currentPage);
            currentImage.setImageResource(pageFocusIndicatorRes);
        }
        selectedPage = currentPage;
    }

    @Override
    public void onPageSelected(int page) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(page);
        }
        // The outside listener is told before the dots change.
        updateIndicators();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    public void	setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Takes effect the next time a dot's image is set; dots already drawn keep their image until
     * then.
     */
    public void setPageFocusIndicatorRes(int res) {
        pageFocusIndicatorRes = res;
    }

    public void setPageIndicatorRes(int res) {
        pageIndicatorRes = res;
    }

    public void setViewPager(ViewPager vp) {
        // Calling again with the same pager changes nothing, so the row is not rebuilt.
        if (viewPager == vp) {
            return;
        }
        if (viewPager != null) {
            // The previous pager stops sending page events here.
            viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = vp.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("no adapter set");
        }
        viewPager = vp;
        viewPager.setOnPageChangeListener(this);
        boolean doUpdate = false;
        LinearLayout.LayoutParams params = null;

        // The dot count is read from the adapter only here, when the pager is attached.
        int indicatorCount = adapter != null ? adapter.getCount() : 0;
        if (indicatorCount == 0) {
            selectedPage = -1;
            removeAllViews();
        } else {
            // Clears the old highlight before resizing, since that dot might be removed below.
            if (selectedPage != -1) {
                ((ImageView) getChildAt(selectedPage)).setImageResource(pageIndicatorRes);
                selectedPage = -1;
            }
            // Only the difference is added or removed. With 5 pages and 3 dots, two ImageViews are
            // appended; with 2 pages and 5 dots, the first three children are removed.
            int linearLayoutCreateDiff = indicatorCount - getChildCount();
            int viewChangeCount = linearLayoutCreateDiff < 0 ? -linearLayoutCreateDiff : linearLayoutCreateDiff;
            for (int i = 0; i < viewChangeCount; i++) {
                if (linearLayoutCreateDiff > 0) {
                    ImageView iv = new ImageView(context);
                    iv.setImageResource(pageIndicatorRes);
                    if (params == null) {
                        // One LayoutParams object is created on first need and shared by all added
                        // dots.
                        params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
                    }
                    addView(iv, params);
                } else {
                    removeViewAt(0);
                }
            }
            doUpdate = true;
        }
        if (doUpdate) {
            updateIndicators();
        }
    }
}
