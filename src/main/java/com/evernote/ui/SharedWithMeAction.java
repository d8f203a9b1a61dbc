/*
 * Runs an animated search mode over a fragment's toolbar. A click sets searchActive and starts a
 * search action mode on the toolbar. On a later pass of the main loop, it builds an overlay on the
 * window's decor view holding snapshots of the search bar's background, hint and icon. These move
 * and scale into the toolbar area while the slide view slides into place, all over 350 ms.
 * hideSearch cancels running animators, clears the text, shows the search bar again, leaves tablet
 * full screen and notifies listeners. A delayed task detaches the overlay after an opening
 * animation ends.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.R;

import android.animation.AnimatorListenerAdapter;
import app.animation.BezierInterpolator;
import app.animation.ViewTransitionHelper;

import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SharedWithMeAction implements View.OnClickListener {
    protected static final Logger2 LOG = new Logger2(SharedWithMeAction.class.getSimpleName(), null);
    /**
     * Cubic Bezier easing applied to the whole opening animator set.
     */
    public static final BezierInterpolator SEARCH_INTERPOLATOR = new BezierInterpolator(0.64f, 0.2f, 0.16f, 0.88f);

    protected Activity activity;
    protected CharSequence hint;

    protected TextWatcher textWatcher;

    /**
     * Full-window overlay that holds the snapshots. It is null once detached, and the next open
     * creates it again.
     */
    protected AbsoluteLayout searchLayout;

    /**
     * Set at the start of onClick and cleared by hideSearch; it also gates the container reveal in
     * the update listener.
     */
    private boolean searchActive;

    protected Handler handler;

    /**
     * Stays 0 if the platform status_bar_height dimen is not found.
     */
    private int statusBarHeight;
    private int actionBarHeight;

    /**
     * Non-null only from animation start until the set ends. hideSearch cancels these animators,
     * and the delayed cleanup reads a non-null value as a sign that a newer opening is using the
     * overlay.
     */
    protected List<Animator> animators;

    private View anchorView;
    private View searchBar;
    protected View slideView;
    protected EditText searchEditText;
    private WindowManager windowManager;

    private Runnable onHideListener;
    private Runnable onCloseListener;
    private Runnable onOpenListener;
    /**
     * Optional; when it is null, both slide offsets are 0.
     */
    OffsetProvider offsetProvider;
    protected EditTextContainerView searchContainer;
    private EvernoteFragment fragment;
    private Runnable onOpenedListener;

    /**
     * Reads the status bar height from the platform dimen and the action bar height from the
     * AppCompat default. Both feed the target positions computed in onClick.
     */
    public SharedWithMeAction(Activity activity, EvernoteFragment fragment, CharSequence hint, TextWatcher textWatcher, View anchorView, View searchBar, View slideView) {
        this.activity = activity;
        this.fragment = fragment;
        this.hint = hint;
        this.textWatcher = textWatcher;
        this.handler = new Handler();
        final Resources resources = activity.getResources();
        final int statusBarHeightResId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightResId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightResId);
        }
        actionBarHeight = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

        windowManager = SystemServices.getWindowManager(this.activity);
        this.anchorView = anchorView;
        this.searchBar = searchBar;
        this.slideView = slideView;
    }

    /**
     * Cancelling the set also fires its end listener, so the delayed overlay removal and the close
     * listener run here too. The search bar's parent is shown again because onClick sets it to
     * GONE.
     */
    private void hideSearch(boolean dismissKeyboard) {
        searchActive = false;
        if (animators != null) {
            for (Animator animator : animators) {
                animator.cancel();
            }
            animators = null;
        }
        if (searchEditText != null) {
            if (dismissKeyboard)
                KeyboardUtils.hideKeyboardWithToken(activity, searchEditText.getWindowToken(), 2);
            searchEditText.setText(null);
        }

        ((View)searchBar.getParent()).setVisibility(View.VISIBLE);

        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        if (activity instanceof TabletMainActivity && ((TabletMainActivity)activity).isFullScreen()) {
            ((TabletMainActivity)activity).setFragmentFullScreen(fragment, false);
        }
        if (onHideListener != null)
            onHideListener.run();

        fragment.refreshToolbarMenu();
    }

    /**
     * Returns whether search was active. Unlike closeSearch, it does nothing when inactive and
     * leaves the keyboard alone.
     */
    public boolean dismissSearch() {
        if (searchActive) {
            searchActive = false;
            hideSearch(false);
            return true;
        }
        return false;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    protected ActionMode.Callback actionModeCallback;

    public void setActionModeCallback(ActionMode.Callback callback) {
        this.actionModeCallback = callback;
    }

    protected ActionMode actionMode;

    public void setOnCloseListener(Runnable onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnHideListener(Runnable onHideListener) {
        this.onHideListener = onHideListener;
    }

    /**
     * Changes only the flag, with no view work. Setting it true makes the next click a no-op.
     */
    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    @Override
    public void onClick(View v) {
        // A second click while search is open or opening does nothing.
        if (searchActive) {
            LOG.debug("Already in search mode", null);
            return;
        }
        searchActive = true;

        final int[] posStart = {0, 0};
        final int[] posEnd = {0, 0};

        // The action mode starts right away. The overlay and animation wait for the posted
        // runnable, which returns early if the activity is finishing.
        startSearchActionMode(null);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing())
                    return;
                // An overlay still attached from an earlier open is reused; otherwise a full-size
                // one is added to the decor view. With no decor view, the action mode stays but
                // nothing animates.
                if (searchLayout == null) {
                    // get root view
                    View rootView = activity.getWindow().getDecorView();
                    if (rootView == null) {
                        LOG.warn("couldn't find decor view, so just starting the search mode", null);
                        return;
                    }
                    searchLayout = new AbsoluteLayout(activity);
                    ((ViewGroup) rootView).addView(searchLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                View searchBackground = new View(activity);
                ViewUtils.setBackgroundDrawable(searchBackground, searchBar.getBackground());

                // granuleSize is the target box: screen width by action bar height. For a 600 by
                // 48 bar on a 1080-wide screen with a 56 action bar, destinationX is 480,
                // scaledSizeX is 1080 and the X scale ends at 1.8. On Y the gap is 8, so the scale
                // ends at 56/48.
                searchBar.getLocationOnScreen(posStart);
                int[] size = {searchBar.getWidth(), searchBar.getHeight()};
                int[] granuleSize = {windowManager.getDefaultDisplay().getWidth(),
                        actionBarHeight};

                int destinationX  = granuleSize[0] - size[0];
                int scaledSizeX = size[0] + destinationX;
                int destinationY = granuleSize[1] - size[1];
                int scaledSizeY = size[1] + destinationY;

                // The target is centred: half the width gap on X (240 in that example), and half
                // the height gap plus the status bar height on Y.
                posEnd[0] = destinationX / 2;
                posEnd[1] = (granuleSize[1] - size[1]) / 2 + statusBarHeight;

                searchLayout.addView(searchBackground, new AbsoluteLayout.LayoutParams(searchBar.getWidth(),
                        searchBar.getHeight(), posStart[0], posStart[1]));

                // Only translation and scale animate, so the background's layout position stays at
                // the search bar's screen position.
                PropertyValuesHolder translationXHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, posEnd[0] - posStart[0]);
                PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, posEnd[1] - posStart[1]);
                PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, scaledSizeX / (float)size[0]);
                PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, scaledSizeY / (float)size[1]);

                ObjectAnimator backgroundAnimator = ObjectAnimator.ofPropertyValuesHolder(searchBackground,
                        translationXHolder, translationYHolder, scaleXHolder, scaleYHolder);

                // The icon animates as a snapshot in the overlay. The real icon is hidden while
                // positions are read and shown again before the search bar's parent is hidden.
                ImageView searchIcon = ViewTransitionHelper.snapshotView(searchBar.findViewById(com.obnevio.oldEverTask.R.id.search_icon));
                int[] searchIconSize = {searchBar.findViewById(com.obnevio.oldEverTask.R.id.search_icon).getWidth(), searchBar.findViewById(com.obnevio.oldEverTask.R.id.search_icon).getHeight()};
                searchBar.findViewById(com.obnevio.oldEverTask.R.id.search_icon).setVisibility(View.INVISIBLE);

                int[] editTextPos = new int[2];
                searchEditText.getLocationOnScreen(editTextPos);

                // posEnd is reused here. The hint's target X is the edit text's left edge, and its
                // target Y is the same centred value the background uses.
                posEnd[0] = editTextPos[0];
                posEnd[1] =  (granuleSize[1] - size[1]) / 2 + statusBarHeight;

                TextView searchHint = (TextView)searchBar.findViewById(com.obnevio.oldEverTask.R.id.search_hint);
                int[] searchHintPosStart = new int[2];
                searchHint.getLocationOnScreen(searchHintPosStart);

                ImageView searchHintSnapshot = ViewTransitionHelper.snapshotView(searchHint);
                // The snapshot takes the search bar's height and top, so its Y move matches the
                // background's.
                searchLayout.addView(searchHintSnapshot, new AbsoluteLayout.LayoutParams(searchHint.getWidth(),
                        searchBar.getHeight(), searchHintPosStart[0], posStart[1]));

                PropertyValuesHolder translationXHintHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, posEnd[0] - searchHintPosStart[0]);
                PropertyValuesHolder translationYHintHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, posEnd[1] - posStart[1]);
                ObjectAnimator searchHintAnimator = ObjectAnimator.ofPropertyValuesHolder(searchHintSnapshot,
                        translationXHintHolder, translationYHintHolder);

                int[] searchIconPosStart = new int[2];
                int[] searchIconPosEnd = new int[2];

                searchBar.findViewById(com.obnevio.oldEverTask.R.id.search_icon).getLocationOnScreen(searchIconPosStart);
                // The icon keeps its offset inside the search bar and shifts by the same centring
                // gaps as the background, fading out as it moves.
                searchIconPosEnd[0] = ((granuleSize[0] - size[0]) / 2) + searchIconPosStart[0] - posStart[0];
                searchIconPosEnd[1] = (granuleSize[1] - size[1]) / 2 + searchIconPosStart[1] - posStart[1] + statusBarHeight;


                searchLayout.addView(searchIcon, new AbsoluteLayout.LayoutParams(searchIconSize[0],
                        searchIconSize[1], searchIconPosStart[0], searchIconPosStart[1]));
                PropertyValuesHolder translationXIconHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, searchIconPosEnd[0] - searchIconPosStart[0]);
                PropertyValuesHolder translationYIconHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, searchIconPosEnd[1] - searchIconPosStart[1]);
                PropertyValuesHolder alphaIconHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0);

                ObjectAnimator searchIconAnimator = ObjectAnimator.ofPropertyValuesHolder(searchIcon,
                        translationXIconHolder, translationYIconHolder, alphaIconHolder);

                searchHintSnapshot.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                int[] anchorViewPos = new int[2];
                int[] parentViewPos = new int[2];
                int[] slideViewPos = new int[2];

                anchorView.getLocationOnScreen(anchorViewPos);
                slideView.getLocationOnScreen(slideViewPos);
                ((View)slideView.getParent()).getLocationOnScreen(parentViewPos);

                searchBar.findViewById(com.obnevio.oldEverTask.R.id.search_icon).setVisibility(View.VISIBLE);

                // The slide view starts just below the anchor view: the gap from its current top
                // to the anchor's bottom, plus the top offset. Its end translation is the action
                // bar height minus its parent's screen top, plus the bottom offset.
                int slideTranslateYY = (anchorViewPos[1] - slideViewPos[1]) + anchorView.getHeight();

                ((View)searchBar.getParent()).setVisibility(View.GONE);

                int topOffset = offsetProvider == null ? 0 : offsetProvider.getTopOffset();
                int bottomOffset = offsetProvider == null ? 0 : offsetProvider.getBottomOffset();

                slideTranslateYY += topOffset;

                int slideTranslateY = actionBarHeight - parentViewPos[1] + bottomOffset;

                final float slideBarTranslationStart = slideTranslateYY;
                // Applied before the set starts, so the first frame already shows the view at its
                // start offset.
                slideView.setTranslationY(slideBarTranslationStart);
                slideView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(slideView, View.TRANSLATION_Y,
                        slideBarTranslationStart, slideTranslateY);
                // When the slide ends, the translation is put back to 0 and the hardware layer is
                // dropped, so the view sits at its plain layout position.
                slideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        slideAnimator.cancel();
                        final ObjectAnimator finalSlideAnimator = ObjectAnimator.ofFloat(slideView, View.TRANSLATION_Y,
                                0, 0);
                        finalSlideAnimator.start();
                        slideView.clearAnimation();
                        slideView.invalidate();
                        slideView.setLayerType(View.LAYER_TYPE_NONE, null);
                        slideView.requestLayout();
                    }
                });
                slideAnimator.setDuration(350L);

                // Drives no view. Its update events let the listener reveal the search container
                // near the end of the run.
                final ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(backgroundAnimator, searchHintAnimator, searchIconAnimator, slideAnimator, progressAnimator);
                animatorSet.setInterpolator(SEARCH_INTERPOLATOR);
                SearchAnimatorListener listener = new SearchAnimatorListener(searchLayout, onCloseListener);
                progressAnimator.addUpdateListener(listener);
                animatorSet.addListener(listener);
                animatorSet.setDuration(350L);
                // Both the set and the progress animator are kept so hideSearch can cancel them
                // mid-run.
                animators = new ArrayList<>();
                animators.add(animatorSet);
                animators.add(progressAnimator);

                animatorSet.start();

                // On a tablet the fragment goes full screen for search, and hideSearch reverses
                // this.
                if (activity instanceof TabletMainActivity && !((TabletMainActivity)activity).isFullScreen()) {
                    ((TabletMainActivity)activity).setFragmentFullScreen(fragment, true);
                }

                // The open and opened listeners both run right after the set starts, open first.
                if (onOpenListener != null)
                    onOpenListener.run();
                if (onOpenedListener != null)
                    onOpenedListener.run();
            }
        });
    }

    /**
     * Passes each ActionMode call to a weakly held callback. Once that callback is collected,
     * create and prepare return false and item clicks count as unhandled.
     */
    public static class WeakActionModeCallback implements ActionMode.Callback {

        private WeakReference<ActionMode.Callback> callbackRef;

        public WeakActionModeCallback(ActionMode.Callback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ActionMode.Callback actualCallback = callbackRef.get();
            if (actualCallback != null) {
                return actualCallback.onActionItemClicked(mode, item);
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback actualCallback = callbackRef.get();
            if (actualCallback != null) {
                return actualCallback.onCreateActionMode(mode, menu);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ActionMode.Callback actualCallback = callbackRef.get();
            if (actualCallback != null) {
                actualCallback.onDestroyActionMode(mode);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback actualCallback = callbackRef.get();
            if (actualCallback != null) {
                return actualCallback.onPrepareActionMode(mode, menu);
            }
            return false;
        }
    }

    /**
     * Registered both for the set's end and for the progress animator's frame updates.
     */
    private class SearchAnimatorListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        View searchView;
        Runnable onEndCallback;

        boolean endNotified;

        public SearchAnimatorListener(View searchView, Runnable onEndCallback) {
            this.searchView = searchView;
            this.onEndCallback = onEndCallback;
        }

        /**
         * Runs on normal completion and after a cancel from hideSearch alike. It clears animators,
         * then schedules overlay removal 250 ms later, then runs the close listener given at
         * creation.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            animators = null;

            // Drops every pending task on this handler, including an earlier scheduled removal and
            // a not-yet-run open runnable.
            handler.removeCallbacksAndMessages(null);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Detaches the overlay and clears the field, so the next open builds a fresh
                    // one. Skipped while a later opening animation is using the overlay.
                    if (searchLayout == null || animators != null)
                        return;
                    ViewParent viewParent = searchLayout.getParent();
                    if (viewParent instanceof  ViewGroup) {
                        ((ViewGroup)viewParent).removeView(searchLayout);
                    }
                    searchLayout = null;
                }
            }, 250L);

            if (onEndCallback != null)
                onEndCallback.run();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (isSearchActive()) {
                // Reveals the search container once, when progress passes 0.99 while search is
                // still active. endNotified stops later frames from repeating it.
                if (!endNotified && animation.getAnimatedFraction() > 0.99f) {
                    endNotified = true;
                    searchContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setOffsetProvider(OffsetProvider offsetProvider) {
        this.offsetProvider = offsetProvider;
    }

    public void setOnOpenedListener(Runnable onSearchOpenListener) {
        this.onOpenedListener = onSearchOpenListener;
    }

    public void setOnOpenListener(Runnable onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    /**
     * The search callback carries the given query, which is null when called from onClick; it
     * reaches the toolbar only through the weak wrapper.
     */
    public void startSearchActionMode(String query) {
        fragment.refreshToolbarMenu();

        ViewGroup container = fragment.getToolbar();
        ActionMode.Callback callback = new SearchActionModeCallback(SharedWithMeAction.this, query);
        container.startActionMode(new WeakActionModeCallback(callback));
    }

    /**
     * Like dismissSearch, but it also hides the keyboard and runs whether or not search is active.
     */
    public void closeSearch() {
        hideSearch(true);
    }

    /**
     * Extra vertical pixels for the slide view: the top offset is added to its start position, the
     * bottom offset to its end.
     */
    public interface OffsetProvider {
        public int getTopOffset();
        public int getBottomOffset();
    }
}
