/*
 * Shows a horizontal row of viewer avatars followed by a count of the viewers that do not fit,
 * such as "+3". setViewers copies the viewers into viewerList and sorts them unless told
 * otherwise. rebuildViews inflates one avatar child per entry plus the count view as the last
 * child. onMeasure then decides which avatars stay visible within a width limit and writes the
 * hidden count. Clicks on the row, on any avatar or on the count go to the owner's
 * onViewersClicked, and createViewersDialog lists every viewer with a callback for the chosen one.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.types.ResultCallback;
import logging.Logger2;

import com.evernote.messaging.ViewerListAdapter;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.RecipientEntry;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.DimensionUtil;
import com.evernote.util.AppServices;
import com.evernote.util.ObjectsUtil;
import com.evernote.util.CollectionUtil;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ViewPresenceLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks for the code hosting this layout; both methods have defaults, so an owner
     * overrides only what it needs.
     */
    public interface ViewerListener {

        /** The dialog that lists all viewers; null when the owner shows none. */
        default android.app.Dialog buildAllViewersDialog() {
            return null;
        }

        /** The row of viewers (an avatar or the count) was clicked. */
        default void onViewersClicked() {
        }
    }

    protected static final Logger2 log = new Logger2("ViewPresenceLayout", null);
    private ViewerListener owner;
    /**
     * The caller's collection as last passed in, kept for the equality check in setViewers and for
     * hasViewers.
     */
    private Collection<RecipientEntry> viewers;
    /**
     * Copy of viewers in display order. Avatar children are inflated in this order and the dialog
     * lists it, so dialog positions index it directly.
     */
    protected List<RecipientEntry> viewerList;
    /**
     * Inflated from collapsedLayoutRes and always re-added as the last child; null until the first
     * rebuild.
     */
    private TextView countView;

    /**
     * Integer.MAX_VALUE means no cap beyond what the width allows.
     */
    private int maxElementsToShow = Integer.MAX_VALUE;

    private int avatarLayoutRes = R.layout.view_presence_avatar;
    private int collapsedLayoutRes = R.layout.view_presence_collapsed;

    // prefix shown before the number of hidden viewers
    private String overflowPrefix = "+";
    /**
     * When true, the first visible avatar has its left margin set to 0 during measuring.
     */
    private boolean removeFarLeftMargin;

    public ViewPresenceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    public ViewPresenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public ViewPresenceLayout(Context context) {
        super(context);

        init(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getOrientation() == VERTICAL) {
            return;
        } else if(isInEditMode()){
            //skip our custom measure and let the default one happen instead.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int widthSize;
        final int wideSize = MeasureSpec.getSize(widthMeasureSpec);

        // Get the max size available given the mode and the natural size
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The row takes at most 40% of the screen width unless its parent fixes the width exactly.
        final float maxPercentage = 0.4f;

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // in this case we could be larger than our allotted space
                // let's take a percentage of the width
                widthSize = Math.min((int) (DimensionUtil.getScreenWidth() * maxPercentage), wideSize);
                break;
            case MeasureSpec.EXACTLY:
                widthSize = wideSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                // With no constraint the limit is 40% of the screen width; the min with
                // Integer.MAX_VALUE changes nothing.
                widthSize = Math.min((int) (DimensionUtil.getScreenWidth() * maxPercentage), Integer.MAX_VALUE);
        }

        int childCount = getChildCount();
        int computedWidth = 0;

        if (childCount > 0) {
            // The last child is the count view, so only the children before it are avatars.
            final int viewersCount = childCount - 1;
            // When the cap is below the avatar count, one slot is kept for the count view: 10
            // viewers with a cap of 4 show at most 3 avatars and "+7".
            int viewersToShow = maxElementsToShow < viewersCount ? maxElementsToShow - 1 : viewersCount;
            int hiddenViewers = 0;
            boolean collapsed = false;

            View view;
            for (int childNum = 0; childNum < viewersCount; childNum++) {
                view = getChildAt(childNum);

                final LayoutParams lp = (LayoutParams) view.getLayoutParams();
                // The width must be fixed in the layout params, because measureAvatarWidth reads
                // it instead of a measured width; debug builds throw IllegalArgumentException.
                if (lp.width <= 0) {
                    if (AppServices.features().isDebugBuild()) {
                        throw new IllegalArgumentException("avatar sizes need to have fixed width");
                    }
                    // we can't display a view that has actual or interminate
                    // measures... hide it instead.
                    view.setVisibility(GONE);
                }

                // Once collapsed, or past the cap, every remaining avatar is hidden and counted.
                if (collapsed || childNum >= viewersToShow) {
                    view.setVisibility(GONE);
                    hiddenViewers++;
                } else {
                    if (childNum == 0 && view instanceof AvatarImageView && removeFarLeftMargin) {
                        ((AvatarImageView) view).setLeftMargin(0);
                    }
                    computedWidth += measureAvatarWidth(view);

                    // On the first overflow, the avatar before the one that overflowed is hidden
                    // too, to free room for the count view. For example, with a 300px limit and
                    // 80px avatars, the fourth brings the total to 320. The third and fourth are
                    // then hidden, the total drops to 160, and every later avatar is counted as
                    // hidden.
                    if (computedWidth > widthSize) {
                        view.setVisibility(GONE);


                        //try to remove the LAST view we added, that wasn't removed before
                        //this should fail if we've tried to collapse already
                        if (hiddenViewers == 0 && childNum > 0) {
                            View viewToRemove = getChildAt(childNum - 1);
                            viewToRemove.setVisibility(GONE);
                            computedWidth -= measureAvatarWidth(viewToRemove);
                            hiddenViewers++;
                        } else {
                            log.info("Not enough space to display View Presence!", null);
                        }

                        // Removes the width that was added for the avatar that overflowed.
                        computedWidth -= measureAvatarWidth(view);
                        hiddenViewers++;
                        collapsed = true;
                    } else {
                        view.setVisibility(VISIBLE);
                    }
                }
            }

            if (countView != null) {
                if (hiddenViewers > 0) {
                    countView.setVisibility(VISIBLE);
                    // The text is rebuilt on every measure, so a changed overflowPrefix shows on
                    // the next layout pass.
                    countView.setText(overflowPrefix + hiddenViewers);
                    computedWidth += measureAvatarWidth(countView);
                } else {
                    countView.setVisibility(GONE);
                }
            }
        }

        // Unless the parent fixed the width, the row asks for exactly the width its visible
        // children need, keeping the parent's mode.
        if (widthMode != MeasureSpec.EXACTLY) {
            // constrain the size of our view based on our computed width
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(computedWidth, widthMode);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int measureAvatarWidth(View view) {
        final LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp.width <= 0 && AppServices.features().isDebugBuild()) {
            throw new IllegalArgumentException("avatar sizes need to have fixed width");
        }
        // Layout-param width plus margins, usable before the child is measured. The count view
        // goes through here too, so its template also needs a fixed width.
        return lp.width + lp.leftMargin + lp.rightMargin;
    }

    /**
     * Returns null when there are no viewers. Tapping a row dismisses the dialog and passes the
     * matching viewerList entry to callback.
     */
    public Dialog createViewersDialog(Activity hostActivity, @StringRes int titleId, final ResultCallback<RecipientEntry> callback) {
        if (viewers == null || viewers.isEmpty()) {
            return null;
        }

        final AlertDialog dialog = new ENAlertDialogBuilder(hostActivity)
                .setTitle(titleId)
                    .setAdapter(new ViewerListAdapter(hostActivity, viewerList), null)
                .create();

        // attach a listener to the dialog
        final ListView viewersListView = dialog.getListView();
        viewersListView.setItemsCanFocus(false);
        viewersListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long itemId) {
                // Positions outside viewerList are ignored, and the dialog stays open.
                if (CollectionUtil.isValidIndex(itemPosition, viewerList)) {
                    dialog.dismiss();
                    callback.accept(viewerList.get(itemPosition));
                }
            }
        });

        return dialog;
    }

    /**
     * Rebuilds only when a template changes and the views were already built once; passing true
     * re-inflates the count view from the new template.
     */
    public void setAvatarTemplates(int avatarLayoutRes, int collapsedLayoutRes) {
        if (this.avatarLayoutRes != avatarLayoutRes
                || this.collapsedLayoutRes != collapsedLayoutRes) {
            this.avatarLayoutRes = avatarLayoutRes;
            this.collapsedLayoutRes = collapsedLayoutRes;

            if (countView != null) {
                rebuildViews(true);
            }
        }
    }

    public void setAvatarTemplates(int avatarLayoutRes, int collapsedLayoutRes, String overflowPrefix) {
        // The prefix is stored even when the templates are unchanged; it appears on the next
        // measure pass, which rewrites the count text.
        this.overflowPrefix = overflowPrefix;

        if (this.avatarLayoutRes != avatarLayoutRes
                || this.collapsedLayoutRes != collapsedLayoutRes) {
            this.avatarLayoutRes = avatarLayoutRes;
            this.collapsedLayoutRes = collapsedLayoutRes;

            if (countView != null) {
                rebuildViews(true);
            }
        }
    }

    private void rebuildViews(boolean detachViews) {
        // Clears every child, the count view included, so the count view can be re-added last.
        removeAllViews();

        if (viewers != null) {
            log.debug("resetViewers - mViewers size = " + viewers.size(), null);

            AvatarImageView avatar;
            for (RecipientEntry viewer : viewerList) {
                avatar = (AvatarImageView) LayoutInflater.from(getContext())
                        .inflate(avatarLayoutRes, this, false);

                // The entry's address is parsed as the avatar URI, and a null address loads a null
                // URI. The template's layout width is passed as the size to load.
                String viewerPhoto = viewer.address;
                Uri avatarUri = viewerPhoto != null ? Uri.parse(viewerPhoto) :
                        null;
                avatar.loadUri(avatarUri, avatar.getLayoutParams().width);
                avatar.setTag(viewer);
                avatar.setOnClickListener(this);

                if (viewer.favorite) {
                    avatar.startOverlay();
                }

                addView(avatar);
            }
        }

        // The existing count view is reused unless detachViews asks for a fresh one.
        // removeAllViews above already detached it, so it can be added back.
        if (countView == null || detachViews) {
            countView = (TextView) LayoutInflater.from(getContext())
                    .inflate(collapsedLayoutRes, this, false);
            countView.setOnClickListener(this);
            countView.setVisibility(GONE);
        }

        addView(countView);
    }

    /**
     * A null map is ignored and the current viewers are kept; otherwise its values are used and
     * sorted.
     */
    public void setViewers(Map<Integer, RecipientEntry> array) {
        if (array == null) {
            return;
        }

        setViewers(array.values());
    }

    /**
     * the viewers will be sorted
     */
    public void setViewers(Collection<RecipientEntry> newViewers) {
        setViewers(newViewers, false);
    }

    /**
     * @param pre_sorted true to keep the given order, false to sort the viewers
     */
    public void setViewers(Collection<RecipientEntry> newViewers, boolean pre_sorted) {
        // Skips the rebuild when ObjectsUtil.safeEquals finds the new collection equal to the
        // current one.
        if (ObjectsUtil.safeEquals(newViewers, viewers)) {
            return;
        }

        viewers = newViewers;

        if (viewers == null) {
            viewerList = Collections.emptyList();
        } else {
            // Copied so that sorting leaves the caller's collection untouched; the sort uses
            // RecipientEntry's natural ordering.
            viewerList = new ArrayList<>(viewers);

            if (!pre_sorted) {
                Collections.sort((ArrayList<RecipientEntry>) viewerList);
            }
        }

        // A null collection leaves the count view as the only child.
        rebuildViews(false);
    }

    public boolean hasViewers() {
        return (viewers != null && !viewers.isEmpty());
    }

    /**
     * Both calls are needed because the margin change is made inside onMeasure, which runs only
     * after a layout request.
     */
    public void setRemoveFarLeftMargin(boolean removeFarLeftMargin) {
        this.removeFarLeftMargin = removeFarLeftMargin;
        invalidate();
        requestLayout();
    }

    /**
     * Avatars, the count view and the row itself all use this listener, so every click reaches the
     * owner the same way; with no owner, clicks are dropped.
     */
    @Override
    public void onClick(View v) {
        if (owner != null) {
            owner.onViewersClicked();
        }
    }

    public void setOwner(ViewerListener owner) {
        this.owner = owner;
    }

    private void init(AttributeSet attrs) {
        // Defaults to wrapping the width and filling the parent's height when no layout params are
        // set yet.
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPresenceLayout);
            setRemoveFarLeftMargin(a.getBoolean(R.styleable.ViewPresenceLayout_removeFarLeftMargin, false));
            a.recycle();
        }
        // Forced horizontal, which the custom measuring in onMeasure depends on.
        setOrientation(HORIZONTAL);
        setOnClickListener(this);
    }

    public void setMaxElementsToShow(int maxElementsToShow) {
        // Takes effect at the next measure. A value of 1 or less with more viewers than that hides
        // every avatar and shows only the count.
        this.maxElementsToShow = maxElementsToShow;

        requestLayout();
    }
}
