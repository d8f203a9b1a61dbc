/*
 * A horizontally scrolling formatting toolbar with an arrow button that points toward the
 * direction in which the toolbar can still scroll. Each layout pass resets the arrow state and
 * sets the fading edge to the arrow's width. It also applies any pending scroll-to-child and
 * recomputes the arrow. Scroll events recompute the arrow and record whether rightward scrolling
 * is available. When the new-formatting-bar experiment is on, the arrow views are never looked up,
 * and the layout listener and updateArrow return early. The layout listener is added on attach and
 * removed on detach.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.obnevio.common.views.ObservableHorizontalScrollView;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

@SuppressLint("NewApi")
public class FormattingBar extends RelativeLayout {

    static final logging.Logger2 log = new logging.Logger2("FormattingBar", null);
    HorizontalScrollView editorScrollView;
    TextView arrowView;
    // use scrollDirection=-2 to indicate "not initialized" state
    int scrollDirection = -2;
    Runnable enableArrowTask = new Runnable() {
        @Override
        public void run() {
            arrowView.setEnabled(true);
        }
    };
    private LinearLayout formattingLayout;
    private String leftArrowLabel;
    private String rightArrowLabel;
    private View arrowLayout;
    private float arrowFillerWidth;
    private View arrowFiller;
    /**
     * Child to scroll to once layout allows it; cleared only when scrollToChild succeeds, so the
     * restore is retried at each layout until then.
     */
    private View restoreScrollChild;
    /**
     * Set when scrollToChild starts a smooth scroll, so the next scroll callback counts as that
     * restore and leaves rightScrollAvailable unchanged.
     */
    private boolean restoringScroll;
    private boolean rightScrollAvailable;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
                return;
            }

            if (editorScrollView != null && arrowLayout != null) {
                // Resetting to -2 makes updateArrow choose a direction afresh instead of keeping
                // the current one.
                scrollDirection = -2;
                editorScrollView.setFadingEdgeLength(arrowLayout.getWidth());
                applyPendingRestore(FormattingBar.this);
                updateArrow();
            }
        }
    };

    public FormattingBar(Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context, false);
    }

    public FormattingBar(Context context, boolean showFormattingIcons) {
        super(context);
        initViews(context, showFormattingIcons);
    }

    static void applyPendingRestore(FormattingBar _tt) {
        // Succeeds only once formattingLayout has a non-zero right edge and the stored view is one
        // of its direct children.
        if (_tt.scrollToChild(_tt.restoreScrollChild)) {
            _tt.restoreScrollChild = null;
        }
    }

    private void initViews(Context context, boolean showFormattingIcons) {
        inflate(context, R.layout.old_formatting_bar_layout, this);
        editorScrollView = findViewById(R.id.editor_layout);
        formattingLayout = findViewById(R.id.formatting_layout);
        if (editorScrollView instanceof ObservableHorizontalScrollView) {
            ((ObservableHorizontalScrollView) editorScrollView)
                    .setScrollViewListener(new ObservableHorizontalScrollView.ScrollViewListener() {
                        @Override
                        public void onScrollChanged(ObservableHorizontalScrollView view, int l, int t, int oldl, int oldt) {
                            updateArrow();
                            if (restoringScroll) {
                                restoringScroll = false;
                            } else {
                                // Outside a restore this is true for direction 1, -1 or -2, and
                                // false only for 0, which means the arrow is hidden.
                                rightScrollAvailable = scrollDirection != 0;
                            }
                        }
                    });
        }

        // The extra icons and their padding views share one visibility, and missing ids are
        // skipped; the attribute constructor passes false, so they are hidden there.
        int visibility = showFormattingIcons ? View.VISIBLE : View.GONE;
        int[] icons = {
                R.id.strikethrough,
                R.id.subscript,
                R.id.superscript,
                R.id.horizontal_rule,
                R.id.strikethrough_padding,
                R.id.subscript_padding,
                R.id.superscript_padding,
                R.id.horizontal_rule_padding
        };
        for (int i = 0; i < icons.length; i++) {
            int resId = icons[i];
            View view = findViewById(resId);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }


        // Returning here leaves the arrow fields null under the experiment, which is why the
        // methods that use them check the experiment first.
        if (FormattingBarExperiment.Companion.isNewFormattingBar())
        {
            //arrow layout is eliminated with new formatting bar
            return;
        }

        arrowLayout = findViewById(R.id.arrow_layout);
        arrowFiller = findViewById(R.id.filler_for_arrow);
        arrowFillerWidth = getResources().getDimension(R.dimen.note_editor_filler_for_arrow);
        arrowView = findViewById(R.id.arrow);
        leftArrowLabel = getResources().getString(R.string.puck_left_arrow);
        rightArrowLabel = getResources().getString(R.string.puck_right_arrow);
        arrowView.setOnClickListener(new FormattingBarArrowClickListener(this));
    }

    @SuppressLint("NewApi")
    public boolean isChildVisible(View view) {
        boolean result = false;

        if (editorScrollView != null && view != null) {
            Rect scrollBounds = new Rect();
            editorScrollView.getHitRect(scrollBounds);

            // getLocalVisibleRect overwrites scrollBounds with the view's visible part and returns
            // whether any of it is visible.
            result = view.getLocalVisibleRect(scrollBounds);
        }

        return result;
    }


    public boolean isScrolledToEnd() {
        // canScrollHorizontally(1) checks scrolling to the right, so this is true when no further
        // rightward scroll is possible.
        return !editorScrollView.canScrollHorizontally(1);
    }

    public boolean isRightScrollAvailable() {
        return rightScrollAvailable;
    }

    @Override
    public void onAttachedToWindow() {
        ViewUtils.addGlobalLayoutListener(editorScrollView, layoutListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        editorScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    protected void updateArrow() {

        if (FormattingBarExperiment.Companion.isNewFormattingBar())
        {
            return;
        }

        String nextArrowLabel = null;
        int visibility = View.VISIBLE;
        // The content width minus the filler width is compared with the scroll view's width. For
        // example, 600 px of content with a 48 px filler in a 560 px view gives 552 ≤ 560, so the
        // arrow is hidden.
        float totalWidth = formattingLayout.getWidth() - arrowFillerWidth;
        // disappear, if there is enough room to show the formatting bar
        if (totalWidth <= editorScrollView.getWidth()) {
            visibility = View.GONE;
            scrollDirection = 0;
        } else {
            // While scrolling is still possible in the current direction, the arrow keeps its
            // label and nothing else is updated.
            if (scrollDirection == -1 || scrollDirection == 1) {
                // if the layout can still be scrolled in that direction, we don't have to update the arrow direction.
                if (editorScrollView.canScrollHorizontally(scrollDirection)) {
                    return;
                }
            }

            // From the -2 state, right is preferred. At the right end with direction 1, the first
            // branch is skipped and the arrow switches to left if left scrolling is possible;
            // otherwise it hides.
            if (scrollDirection != 1 && editorScrollView.canScrollHorizontally(1)) {
                nextArrowLabel = rightArrowLabel;
                scrollDirection = 1;
            } else if (scrollDirection != -1 && editorScrollView.canScrollHorizontally(-1)) {
                nextArrowLabel = leftArrowLabel;
                scrollDirection = -1;
            } else {
                visibility = View.GONE;
                scrollDirection = 0;
            }
        }

        // The arrow and its filler change together, and only when the visibility actually differs.
        if (arrowLayout.getVisibility() != visibility) {
            arrowLayout.setVisibility(visibility);
            arrowFiller.setVisibility(visibility);
        }

        // The label is only written when it changes; when the arrow hides, its old label is kept.
        if (nextArrowLabel != null && !arrowView.getText().equals(nextArrowLabel)) {
            arrowView.setText(nextArrowLabel);
        }
    }

    public void resetRightScroll() {
        rightScrollAvailable = false;
    }

    public boolean scrollToChild(View child) {
        boolean success = false;

        // A right edge of 0 is treated as not laid out yet; the child must be matched by identity
        // among formattingLayout's direct children.
        if (child != null && formattingLayout.getRight() != 0) {
            int count = formattingLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                if (formattingLayout.getChildAt(i) == child) {
                    restoringScroll = true;
                    // restoringScroll is set before the smooth scroll to the child's left edge so
                    // that the resulting scroll callback is recognized as the restore.
                    editorScrollView.smoothScrollTo(child.getLeft(), child.getTop());
                    success = true;
                    break;
                }
            }
        }

        return success;
    }

    public void setRestoreScrollToChild(View child) {
        restoreScrollChild = child;
    }
}
