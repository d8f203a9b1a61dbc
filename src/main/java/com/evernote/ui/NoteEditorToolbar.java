/*
 * Provides a note-editor toolbar holding a horizontally scrolling row of formatting controls, plus
 * an arrow that appears when the row is wider than the visible area. On every global layout it
 * resets the arrow direction, sizes the fading edge to the arrow area, scrolls to any child
 * requested through setRestoreScrollToChild and recomputes the arrow. The layout listener is
 * registered on attach and removed on detach, and separate scroll and arrow-click listener classes
 * receive this toolbar instance.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evernote.ui.widget.EvernoteTextView;
import com.obnevio.common.views.ObservableHorizontalScrollView;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class NoteEditorToolbar extends RelativeLayout {

    protected static final Logger2 LOG = new Logger2("NoteEditorToolbar", null);
    protected EvernoteTextView arrowView;
    protected ObservableHorizontalScrollView editorScrollView;
    /**
     * -2 means unknown and forces recomputation, 1 a right-pointing arrow, -1 a left-pointing
     * arrow, 0 no arrow; reset to -2 on construction and on every global layout.
     */
    protected int arrowDirection;
    /**
     * Re-enables arrowView when run.
     */
    protected Runnable enableArrowRunnable;
    /**
     * Set to true just before the restore smooth scroll starts.
     */
    protected boolean restoreScrollPending;
    private String leftArrowText;
    private String rightArrowText;
    private float arrowFillerWidth;
    private View restoreScrollChild;
    private LinearLayout formattingLayout;
    private View arrowLayout;
    private View arrowFiller;
    /**
     * On each layout pass: reset the direction so the arrow is recomputed, size the scroll view's
     * fading edge to the arrow area's width, retry any pending child restore, then update the
     * arrow.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            NoteEditorToolbar.this.arrowDirection = -2;
            NoteEditorToolbar.this.editorScrollView.setFadingEdgeLength(NoteEditorToolbar.this.arrowLayout.getWidth());
            NoteEditorToolbar.this.scrollToRestoredChild();
            NoteEditorToolbar.this.updateArrowVisibility();
        }
    };

    public NoteEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.arrowDirection = -2;
        this.enableArrowRunnable = new Runnable() {
            public void run() {
                NoteEditorToolbar.this.arrowView.setEnabled(true);
            }
        };
        inflate(context, R.layout.note_editor_layout, this);
        this.arrowFillerWidth = context.getResources().getDimension(R.dimen.note_editor_filler_for_arrow);
        this.editorScrollView = (ObservableHorizontalScrollView) findViewById(R.id.editor_layout);
        this.arrowFiller = findViewById(R.id.filler_for_arrow);
        this.arrowView = (EvernoteTextView) findViewById(R.id.arrow);
        this.formattingLayout = (LinearLayout) findViewById(R.id.formatting_layout);
        this.arrowLayout = findViewById(R.id.arrow_layout);
        this.leftArrowText = context.getString(R.string.puck_left_arrow);
        this.rightArrowText = context.getString(R.string.puck_right_arrow);
        this.editorScrollView.setScrollViewListener(new NoteEditorToolbarScrollListener(this));

        // These formatting controls and their padding spacers are hidden; each id must exist in
        // the inflated layout, or findViewById returns null here.
        int[] idsToHide = {R.id.strikethrough, R.id.subscript,
                R.id.superscript, R.id.horizontal_rule,
                R.id.strikethrough_padding, R.id.subscript_padding,
                R.id.superscript_padding, R.id.horizontal_rule_padding};
        for (int id : idsToHide) {
            findViewById(id).setVisibility(View.GONE);
        }
        this.arrowView.setOnClickListener(new ArrowClickListener(this));
    }

    /**
     * When the row overflows and the current direction is neither 1 nor -1, or can no longer
     * scroll that way, a right arrow is preferred, then a left one, else none; a direction that
     * can still scroll is kept by the early return. Example: direction 1 after scrolling fully
     * right fails canScrollHorizontally(1), skips the right branch and switches to a left arrow if
     * scrolling left is possible.
     */
    protected void updateArrowVisibility() {
        int visibility = View.GONE;
        String text = null;
        float width = (float) this.formattingLayout.getWidth();

        // No arrow is needed when all formatting items fit in the visible area
        if (width - this.arrowFillerWidth <= (float) this.editorScrollView
                .getWidth()) {
            // Fit example: a layout 900 wide with a filler of 48 and a scroll view of 860 gives
            // 852 <= 860, so the arrow is hidden.
            this.arrowDirection = 0;
        } else if (this.arrowDirection != -1 && this.arrowDirection != 1
                || !this.editorScrollView.canScrollHorizontally(this.arrowDirection)) {
            if (this.arrowDirection != 1 && this.editorScrollView.canScrollHorizontally(1)) {
                visibility = View.VISIBLE;
                text = this.rightArrowText;
                this.arrowDirection = 1;
            } else if (this.arrowDirection != -1 && this.editorScrollView.canScrollHorizontally(-1)) {
                visibility = View.VISIBLE;
                text = this.leftArrowText;
                this.arrowDirection = -1;
            } else {
                this.arrowDirection = 0;
            }
        } else {
            return;
        }

        // The arrow area and its filler change visibility together, and only when it differs from
        // the current state.
        if (this.arrowLayout.getVisibility() != visibility) {
            this.arrowLayout.setVisibility(visibility);
            this.arrowFiller.setVisibility(visibility);
        }

        // text is null when hiding, so the old label stays.
        if (text != null && !this.arrowView.getText().equals(text)) {
            this.arrowView.setText(text);
        }

    }

    /**
     * Scrolls to the requested child only after formattingLayout is laid out (right edge non-zero)
     * and only if it is a direct child; the request is cleared only on success, so an unmatched
     * child is retried on the next layout.
     */
    protected void scrollToRestoredChild() {
        boolean restored = false;
        if (this.restoreScrollChild != null && this.formattingLayout.getRight() != 0) {
            for (int i = 0; i < this.formattingLayout.getChildCount(); ++i) {
                View child = this.formattingLayout.getChildAt(i);
                if (child == this.restoreScrollChild) {
                    this.restoreScrollPending = true;
                    this.editorScrollView.smoothScrollTo(child.getLeft(), child.getTop());
                    restored = true;
                    break;
                }
            }
        }

        if (restored) {
            this.restoreScrollChild = null;
        }

    }

    /**
     * Registers layoutListener on the scroll view through ViewUtils; onDetachedFromWindow removes
     * it from the same view's observer.
     */
    public void onAttachedToWindow() {
        ViewUtils.addGlobalLayoutListener(this.editorScrollView, this.layoutListener);
        super.onAttachedToWindow();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.editorScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    /**
     * Stores the child to scroll to; the scroll happens on the next global layout.
     */
    public void setRestoreScrollToChild(View view) {
        this.restoreScrollChild = view;
    }

}
