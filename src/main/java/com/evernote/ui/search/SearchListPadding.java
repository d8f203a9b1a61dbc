/*
 * Centers a view's content on tablets by giving it equal left and right padding derived from the
 * window's decor view width. The static block reads the tablet flag and two dimensions once, when
 * the class loads. On phones, or if that read fails before the flag is set, no padding is ever
 * applied. The four public hooks each pass the current decor width to applyPadding. That method
 * acts only for a SearchActivity with a window and a non-null view, and only when the width
 * differs from the last one applied.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evernote.Evernote;
import com.evernote.ui.SearchActivity;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

/**
 * Adjusts the horizontal padding of a view inside SearchActivity so that its content
 * does not get wider than the maximum list width.
 */
public class SearchListPadding {
    protected static final Logger2 LOG = new Logger2(SearchListPadding.class.getSimpleName(), null);

    private Activity activity;

    private View paddedView;

    static boolean dualPaneEnabled;
    static int maxListWidth;
    /**
     * Shared by every instance and written only by the static block; the two dimensions stay 0
     * unless the device is a tablet.
     */
    static int listMarginPx;

    /**
     * Starts at 0, so a call made before the decor view has a width (still 0) is treated as
     * unchanged and ignored; a later hook must apply the padding.
     */
    private int lastWidth;

    static {
        try {
            Context context = Evernote.getAppContext();
            dualPaneEnabled = TabletDetector.isTablet();
            if (dualPaneEnabled) {
                maxListWidth  = (int)context.getResources().getDimension(
                        R.dimen.max_general_list_width);
                listMarginPx = (int) context.getResources().
                        getDimension(R.dimen.snippet_listview_margin);
            }

        } catch (Exception ex) {
            LOG.error("dimension check failed", ex);
        }
    }

    public SearchListPadding(Activity activity, View paddedView) {
        this.activity = activity;
        this.paddedView = paddedView;
    }

    protected void applyPadding(int width) {
        if (!(activity instanceof SearchActivity)) {
            return;
        }

        if (activity.getWindow() == null) {
            return;
        }

        if (paddedView == null || !dualPaneEnabled) {
            return;
        }

        // Repeated calls with the same width return without touching the view; lastWidth is only
        // updated once every earlier check has passed.
        if(width == lastWidth){
            return;
        }

        lastWidth = width;

        // Vertical padding is kept as it is; only the left and right sides change.
        int topPadding = paddedView.getPaddingTop();
        int bottomPadding = paddedView.getPaddingBottom();

        // Narrow windows get the fixed margin. Wider ones split the excess evenly: with a maximum
        // of 600 and a width of 1000, each side gets 200, leaving 600 for content.
        int pad = lastWidth <= maxListWidth ? listMarginPx :
                (lastWidth - maxListWidth) / 2;
        paddedView.setPadding(pad, topPadding, pad, bottomPadding);

        // Existing list rows are redrawn so they pick up the new padding immediately.
        if (paddedView instanceof ListView) {
            ((ListView) paddedView).invalidateViews();
        }
    }

    public void updatePaddingOnStart() {
        applyPadding(activity.getWindow().getDecorView().getWidth());
    }

    public void updatePaddingOnResume() {
        applyPadding(activity.getWindow().getDecorView().getWidth());
    }

    public void onConfigurationChanged() {
        applyPadding(activity.getWindow().getDecorView().getWidth());
    }

    public void updatePaddingOnLayout() {
        applyPadding(activity.getWindow().getDecorView().getWidth());
    }
}
