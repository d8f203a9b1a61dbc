/*
 * Keeps a list of dot views looked up by id in an inflated layout, one selected dot and an
 * expanded flag. positionViews turns these into visibility: every dot while expanded, otherwise
 * only the selected dot plus, with firstAlwaysVisible, the first. Dots exist only after setViewIds
 * or inflateViews runs collectViews, which finds each id, makes this container the dot's click
 * listener and selects the first dot when none is selected. onClick drives the open and close
 * cycle, and subclasses react through onViewSelected or onToolDotSelected.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.canvas.menu.ContainerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of dots that shows only its selected dot while collapsed. A tap on the collapsed menu
 * opens it; a tap on a dot of the open menu selects that dot (onViewSelected) and closes it. The
 * open/close listener hears of both.
 */
public abstract class CanvasConfigCollapsibleContainer extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    /** The dots, in menu order. */
    List<View> views = new ArrayList<>();
    float selectedViewX;
    float selectedViewY;

    private int viewId;
    /**
     * Ids in menu order; the order of views follows it.
     */
    private List<Integer> viewIds = new ArrayList<>();
    private View selectedView;
    private boolean expanded;
    private boolean subMenu;
    private boolean bars;
    private boolean directionRight;
    private boolean dontReorderViews;
    private boolean firstAlwaysVisible;
    private ContainerListener openCloseListener;

    public CanvasConfigCollapsibleContainer(Context context) {
        super(context);
    }

    public CanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A dot of the open menu was tapped; flush is true when the choice is final. */
    protected void onViewSelected(int viewId, boolean flush) {
        onToolDotSelected(viewId, flush);
    }

    protected void onToolDotSelected(int viewId, boolean flush) {
    }

    /** Called once the dots have been laid out, and when panning ends. */
    public void onPanFinished() {
    }

    public void setViewId(int layoutId) {
        viewId = layoutId;
    }

    public void setViewIds(List<Integer> ids) {
        // The ids are copied, so later changes to the caller's list do not affect the menu.
        // Inflation happens only when there are no children yet, so repeated calls do not stack
        // layouts. The selection is cleared so that the first found dot becomes selected.
        viewIds = new ArrayList<>(ids);
        if (viewId != 0 && getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(viewId, this, true);
        }
        selectedView = null;
        collectViews();
    }

    /** Inflates the menu's layout and picks out its dots. */
    public void inflateViews() {
        // Old children are removed first, so a second call does not leave two copies of each dot.
        removeAllViews();
        if (viewId != 0) {
            LayoutInflater.from(getContext()).inflate(viewId, this, true);
        }
        collectViews();
    }

    private void collectViews() {
        views.clear();
        for (Integer id : viewIds) {
            // Ids not found in the layout are skipped, so views can be shorter than viewIds.
            View dot = findViewById(id);
            if (dot != null) {
                dot.setOnClickListener(this);
                views.add(dot);
            }
        }
        // An existing selection is kept; with no dots the selection stays null.
        if (selectedView == null && !views.isEmpty()) {
            selectedView = views.get(0);
        }
        positionViews();
    }

    public boolean isWideLayout() {
        // Wide means landscape orientation.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isHorizontalLayout() {
        return isWideLayout();
    }

    public void setIsExpandVertically(boolean vertically) {
        setOrientation(vertically ? VERTICAL : HORIZONTAL);
    }

    public void setIsSubMenu(boolean subMenu) {
        this.subMenu = subMenu;
    }

    public void setIsBars() {
        bars = true;
    }

    public void setIsDirectionRight(boolean right) {
        directionRight = right;
    }

    public void setDontReorderViews(boolean dontReorder) {
        dontReorderViews = dontReorder;
    }

    public void setFirstAlwaysVisible(boolean firstAlwaysVisible) {
        this.firstAlwaysVisible = firstAlwaysVisible;
    }

    public void setOpenCloseListener(ContainerListener listener) {
        openCloseListener = listener;
    }

    /** Hides a dot for good: it is no longer offered. */
    public void hideDot(int id) {
        View dot = findViewById(id);
        if (dot != null) {
            dot.setVisibility(GONE);
            // The dot is also removed from views, so positionViews can no longer make it visible.
            // If it was the selected dot, the first remaining dot is selected instead, or none if
            // no dots remain.
            views.remove(dot);
            if (selectedView == dot) {
                setSelectedView(views.isEmpty() ? null : views.get(0));
                positionViews();
            }
        }
    }

    public View getSelectedView() {
        return selectedView;
    }

    public void setSelectedView(View view) {
        selectedView = view;
        updateSelectionIndicator();
    }

    public void selectView(int id) {
        View dot = findViewById(id);
        // An id with no view leaves the selection unchanged.
        if (dot != null) {
            setSelectedView(dot);
            positionViews();
        }
    }

    public void selectDot(int id) {
        selectView(id);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isOpen() {
        return expanded;
    }

    public void collapse() {
        expanded = false;
        positionViews();
    }

    /** Called when the menu opens; shows every dot. */
    public void expand() {
        open();
    }

    private void open() {
        expanded = true;
        positionViews();
    }

    public void deselect() {
        collapse();
    }

    public void hide() {
        collapse();
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void refresh() {
        positionViews();
    }

    void prepareLayout() {
        if (views.isEmpty()) {
            collectViews();
        }
    }

    /** Shows all dots when open; only the selected one (and the first, if kept) when collapsed. */
    void positionViews() {
        for (int i = 0; i < views.size(); i++) {
            View dot = views.get(i);
            // Example: three dots, collapsed, the second selected and firstAlwaysVisible true
            // leaves dots 0 and 1 visible and dot 2 gone.
            boolean visible = expanded || dot == selectedView || (firstAlwaysVisible && i == 0);
            dot.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    void updateSelectionIndicator() {
        for (View dot : views) {
            // Only the dot equal to selectedView is marked selected; with a null selection none
            // is.
            dot.setSelected(dot == selectedView);
        }
    }

    static void applyLayout(CanvasConfigCollapsibleContainer container) {
        container.requestLayout();
    }

    static void finishLayout(CanvasConfigCollapsibleContainer container) {
        container.invalidate();
    }

    @Override
    public void onClick(View dot) {
        // A tap while collapsed only opens the menu and tells the listener onContainerOpened; the
        // tapped dot is not selected.
        if (!expanded) {
            open();
            if (openCloseListener != null) {
                openCloseListener.onContainerOpened(this);
            }
            expand();
            return;
        }
        // The selection is stored before onViewSelected, so a subclass already sees the new dot
        // through getSelectedView. Collapsing then leaves that dot showing before the listener
        // hears onContainerClosed.
        setSelectedView(dot);
        onViewSelected(dot.getId(), true);
        collapse();
        if (openCloseListener != null) {
            openCloseListener.onContainerClosed(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves each touch unconsumed, so it goes on to normal handling such as
        // the dots' clicks.
        return false;
    }
}
