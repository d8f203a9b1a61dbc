/*
 * Runs the tablet home screen as a stack of fragment containers indexed 0 to topContainerNum: a
 * weighted LinearLayout row in landscape, where the top and the one under it show, and a full-size
 * FrameLayout stack in portrait, where only the top shows. handleFragmentAction, onNewIntent and
 * the back key send each request to one of four moves: replace the top fragment, push a container
 * with slideLeft, pop one with slideRight, or pop to container 0 with slideFullRight. Some
 * requests start another activity instead. mMainFragment tracks the top fragment and leftFragment
 * its landscape neighbour. Rotation moves every container between the two parents.
 */
package com.evernote.ui.tablet;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.ExploreEvernoteFragment;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageThreadFragment;
import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.messaging.notesoverview.SharedWithMeFragment;
import com.evernote.note.composer.DriveHelper;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NoteActivity;
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment;
import com.evernote.task.ui.fragment.TaskFragment;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.BlankPlaceholderFragment;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteEditStateHolder;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittlesController2;
import com.evernote.ui.skittles.SkittlesHost;
import com.evernote.ui.tags.TagsListFragment;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment;
import com.evernote.ui.workspace.list.WorkspacesListFragment;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.TabletDetector;
import com.evernote.util.ViewUtils;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import app.content.ContentClass;
import app.ui.EnumConverter;
import android.utils.ContextExtensionsKt;
import logging.Logger2;
import app.notebook.AppUtils;
import app.ocr.OcrManager;
import app.prilator.TaskNavigation;

/**
 * getSkittle hands skittlesController out only to the fragment it is currently attached to, and
 * isShared reports the full-screen flag.
 */
public class TabletMainActivity extends DrawerAbstractActivity implements NoteEditStateHolder, SkittlesHost {
    protected static final Logger2 LOG = new Logger2("TabletMainActivity", null);
    /**
     * Width of the divider image placed before a container when it is the first child of its
     * parent or the layout is portrait; read once per process in the static block below.
     */
    private static final int firstPanelDividerWidth;
    /**
     * LinearLayout weights for landscape panes: leftWeight for the container beside the top one,
     * rightWeight for the top one. With weights of 1 and 2, for example, the top pane would get
     * two thirds of the row's width, since each divider's negative margin cancels its own width.
     */
    protected static final float leftWeight;
    protected static final float rightWeight;
    /**
     * Note list added to container 0 on a fresh start in initHomeFragment; it gets every sync
     * intent, back-key events during a tutorial, and the intent when handleNewIntent unwinds to
     * the note list.
     */
    protected NoteListFragment mainNoteListFragment;
    protected Animation slideAnimation;
    /**
     * Divider width for every container after the first in a landscape row; a negative left margin
     * of the same size makes the divider overlap the pane to its left.
     */
    protected int panelDividerWidth;
    /**
     * fullDrawerFragment is the first parent of stableDrawerContainer, and attachDrawerContainer
     * moves that frame into drawerFragContainer. Because HomeDrawerFragment is added to the stable
     * frame by id, moving the frame moves the drawer without a new fragment transaction.
     */
    protected FrameLayout fullDrawerFragment;
    protected FrameLayout drawerFragContainer;
    protected FrameLayout stableDrawerContainer;
    /**
     * Points at landscapeContainers or portraitContainers, whichever holds the containers now;
     * setupLayoutForLandscape and setupLayoutForPortrait switch it after moving them.
     */
    protected ViewGroup activeContainers;
    protected LinearLayout landscapeContainers;
    protected FrameLayout portraitContainers;
    /**
     * Overlay that holds a landscape container at its old pixel width while the row re-lays out
     * during a slide; restoreLeftContainer puts the container back into the row.
     */
    protected FrameLayout leftAnimationOutFrame;
    protected View splitBackgroundLeft;
    protected View splitBackgroundRight;
    protected View splitBackgroundDivider;
    protected View skittlesMainBackground;
    protected ViewGroup leftSkittlesContainer;
    protected ViewGroup skittlesMainContainer;
    /**
     * Slide animation now running, or null; the end listeners clear it, and onConfigurationChanged
     * cancels it before rebuilding the layout.
     */
    protected ValueAnimator valueAnimator;
    /**
     * Index of the top container; containers 0 through this value exist and fragments in them are
     * tagged by index through getFragmentTag. Saved in onSaveInstanceState and restored in
     * onCreate.
     */
    protected int topContainerNum;
    /**
     * View ids for each container index; createContainer stamps the id on the container's first
     * child and fragments are added to that id. Recycled in onDestroy.
     */
    protected TypedArray containerIds;
    /**
     * True from the start of slideLeft or slideRight until its finish runnable or the 1300 ms
     * timer clears it. While set, handleFragmentAction (unless FROM_ENGINE_HELPER_EXTRA is set),
     * pushFragmentForIntent, both slides and refreshToolbar return early, and the back key is
     * swallowed once it reaches that check.
     */
    protected boolean sliding;
    /**
     * Set by setLocked and setFragmentFullScreen; while true the container under the top is hidden
     * and refreshNavigationState shows no skittles.
     */
    protected boolean fullScreen;
    /**
     * Feature flag read in onCreate; it changes how onConfigurationChanged treats the first
     * configuration and whether an open drawer pushes a note list on rotation.
     */
    protected boolean multiPaneEnabled;
    /**
     * Set when the tutorial opens the drawer and cleared on each close path here;
     * restoreDrawerIfOpened reopens the drawer from it.
     */
    private boolean homeDrawerOpened;
    protected ViewGroup toolbarFakeBitmapHolder;
    protected SkittlesController skittlesController;
    private View titleCustomView;
    protected Resources resources;
    /**
     * Outgoing and incoming fragments of the current slideLeft, cleared when its animation ends;
     * handleFragmentAction ignores requests coming from either one.
     */
    protected EvernoteFragment slidingOutFragment = null;
    protected EvernoteFragment slidingInFragment = null;
    /**
     * Fragment in the container just under the top while two panes show in landscape; null in
     * portrait and after a pop back to container 0.
     */
    protected EvernoteFragment leftFragment = null;
    protected int containerBackgroundColor = Color.parseColor("#c8c8c8");
    /**
     * lastOrientation and pendingOrientation hold Configuration orientation values, or -1 before
     * any is known; onConfigurationChanged compares them to tell a real rotation from a repeat.
     */
    protected int lastOrientation = -1;
    /**
     * Top index at which a slideRight began, or -1; the slide's finish runnable and
     * resetTopContainer use it to tell whether that pop is still pending.
     */
    protected int slideStartContainerNum = -1;
    protected int pendingOrientation = -1;
    /**
     * On a down touch (action 0 is ACTION_DOWN) over the split or main skittles backgrounds, an
     * expanded controller is collapsed and the touch consumed; every other event, and any touch
     * while collapsed, passes through.
     */
    View.OnTouchListener skittlesTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent == null || motionEvent.getAction() != 0) {
                return false;
            }
            if (!TabletMainActivity.this.skittlesController.isCollapsed()) {
                TabletMainActivity.this.skittlesController.collapse();
                return true;
            }
            Objects.requireNonNull(TabletMainActivity.this.skittlesController);
            return false;
        }
    };
    /**
     * Mirrors whether an action mode was set through setActionMode; isActionModeStarted ORs it
     * with the base class state.
     */
    private boolean actionModeActive = false;

    static {
        // The static fields are read through the application context when the class loads, so they
        // keep the values of the configuration current at that moment, whatever later rotations
        // bring.
        Context appContext = Evernote.getAppContext();
        firstPanelDividerWidth = (int) appContext.getResources().getDimension(R.dimen.first_panel_divider_width);
        Runnable runnable = NetworkUtils.DEFAULT_RUNNABLE;
        TypedValue typedValue = new TypedValue();
        // getValue with resolveRefs true follows references, and getFloat reads the stored value
        // as a float, which lets the weights be fractional.
        appContext.getResources().getValue(R.dimen.tablet_left_weight, typedValue, true);
        leftWeight = typedValue.getFloat();
        TypedValue typedValue2 = new TypedValue();
        appContext.getResources().getValue(R.dimen.tablet_right_weight, typedValue2, true);
        rightWeight = typedValue2.getFloat();
    }

    /**
     * Adds split-layout handling to SkittlesController2: whenever a fragment is attached or the
     * expanded state changes, it picks which background views show behind the panes and adjusts
     * the drawer's scrim or shadow.
     */
    private class SkittlesController extends SkittlesController2 {
        SkittlesController() {
        }

        /**
         * True only when the controller is attached to a non-null fragment that is the current
         * landscape left pane.
         */
        private boolean isLeftPaneCurrent() {
            return getFragment() != null && getFragment() == TabletMainActivity.this.leftFragment;
        }

        /**
         * Hiding leaves the right background and divider INVISIBLE, so they keep their layout
         * space, but makes the left one GONE; keepLeft skips showing the left background when
         * showing.
         */
        private void setSplitPanesVisible(boolean show, boolean keepLeft) {
            if (show) {
                TabletMainActivity.this.splitBackgroundRight.setVisibility(View.VISIBLE);
                if (!keepLeft) {
                    TabletMainActivity.this.splitBackgroundLeft.setVisibility(View.VISIBLE);
                }
                TabletMainActivity.this.splitBackgroundDivider.setVisibility(View.VISIBLE);
            } else {
                TabletMainActivity.this.splitBackgroundRight.setVisibility(View.INVISIBLE);
                TabletMainActivity.this.splitBackgroundLeft.setVisibility(View.GONE);
                TabletMainActivity.this.splitBackgroundDivider.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected boolean attachFragment(Activity activity, ViewGroup viewGroup, EvernoteFragment evernoteFragment) {
            // The split backgrounds are updated right after every attach so they match the new
            // fragment and the current collapsed state.
            boolean attached = super.attachFragment(activity, viewGroup, evernoteFragment);
            updateSplitLayout(!isCollapsed());
            return attached;
        }

        /**
         * For the left pane the split backgrounds follow expanded and the main background hides;
         * for any other fragment the split backgrounds hide and the main background follows
         * expanded. Then tablets get a transparent drawer scrim, while other devices lose the
         * drawer shadow while expanded and get it back when collapsed.
         */
        public void updateSplitLayout(boolean expanded) {
            if (isLeftPaneCurrent()) {
                TabletMainActivity.this.skittlesMainBackground.setVisibility(View.GONE);
                setSplitPanesVisible(expanded, false);
            } else {
                setSplitPanesVisible(false, false);
                if (expanded) {
                    TabletMainActivity.this.skittlesMainBackground.setVisibility(View.VISIBLE);
                } else {
                    TabletMainActivity.this.skittlesMainBackground.setVisibility(View.GONE);
                }
            }
            Objects.requireNonNull(TabletMainActivity.this);
            if (com.evernote.util.TabletDetector.isTablet()) {
                TabletMainActivity.this.drawerLayout.setScrimColor(0);
            } else {
                TabletMainActivity.this.drawerLayout.setDrawerShadow(expanded ? null
                        : TabletMainActivity.this.resources.getDrawable(R.drawable.tablet_drawer_shadow), Gravity.LEFT);
            }
        }
    }

    /**
     * createContainer adds the divider image to parent and returns the container; this method then
     * adds the container with zero width and a weight, so LinearLayout shares the row's width by
     * weight alone. isTop picks rightWeight, otherwise leftWeight.
     */
    private ViewGroup addWeightedContainer(ViewGroup parent, ViewGroup containerView, boolean isTop, int index) {
        float weight;
        ViewGroup container = createContainer(parent, containerView, index);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isTop) {
            weight = rightWeight;
        } else {
            weight = leftWeight;
        }
        layoutParams.weight = weight;
        parent.addView(container, layoutParams);
        return container;
    }

    /**
     * Only a CeNoteFragment needs work before removal; any other fragment, including null, is left
     * as is.
     */
    private void prepareFragmentForRemoval(Fragment fragment) {
        if (fragment instanceof CeNoteFragment) {
            // The note pane is about to go: its edits are saved now.
            ((CeNoteFragment) fragment).handleImmediateSave();
        }
    }

    /**
     * Finds the view carrying the container id and returns its parent, the container layout that
     * createContainer returned. Returns null when that container is not inside parent, which
     * callers use to see which parent holds it.
     */
    private ViewGroup getContainerView(ViewGroup parent, int index) {
        View findViewById = parent.findViewById(this.containerIds.getResourceId(index, 0));
        if (findViewById != null) {
            return (ViewGroup) findViewById.getParent();
        }
        return null;
    }

    /**
     * Finishes an interrupted slideRight when the orientation changes. If the pop had started on
     * the current top, that container is dropped now. The visibility is the one given to the
     * restored left container.
     */
    private void resetTopContainer(ViewGroup viewGroup, int visibility) {
        restoreLeftContainer(viewGroup, visibility);
        if (this.sliding && this.slideStartContainerNum >= 0 && this.slideStartContainerNum == this.topContainerNum) {
            removeTopContainer();
            this.slideStartContainerNum = -1;
            // mMainFragment is re-read from the new top so later slides and toolbar refreshes work
            // on the fragment actually shown.
            this.mMainFragment = getFragmentAt(this.topContainerNum);
        }
    }

    /**
     * Returns at once while a slide runs. The class name comes from the intent's FRAGMENT_ID,
     * which getFragmentClassName sets to 2100 when absent, so an empty intent pushes a
     * NoteListFragment. The intent's extras become the fragment's arguments before slideLeft adds
     * it as the new top.
     */
    private void pushFragmentForIntent(Intent intent) {
        if (!this.sliding) {
            EvernoteFragment fragment = createFragment(getFragmentClassName(intent, false), intent);
            fragment.setArguments(intent.getExtras());
            fragment.setOverrideIntentAndCheck(intent);
            slideLeft(fragment, intent);
        }
    }

    /**
     * A container parked in leftAnimationOutFrame is put back hidden first. Each container 0 to
     * top then moves from the portrait stack into the weighted row: the top shows, the one under
     * it shows unless full screen, the rest are GONE. Example: with top 3, containers 0 and 1 are
     * GONE, 2 is the left pane and 3 the right.
     */
    protected void setupLayoutForLandscape() {
        resetTopContainer(this.activeContainers, View.GONE);
        int i = 0;
        while (i <= this.topContainerNum) {
            ViewGroup containerView = getContainerView(this.portraitContainers, i);
            if (containerView != null) {
                this.portraitContainers.removeView(containerView);
            }
            // containerView is null when the container is not in the portrait stack, as on the
            // first layout from setContentView, and createContainer then inflates a fresh one.
            ViewGroup addedContainer = addWeightedContainer(this.landscapeContainers, containerView, i == this.topContainerNum, i);
            int topNum = this.topContainerNum;
            if (i == topNum) {
                addedContainer.setVisibility(View.VISIBLE);
            } else if (i == topNum - 1) {
                addedContainer.setVisibility(this.fullScreen ? View.GONE : View.VISIBLE);
            } else {
                addedContainer.setVisibility(View.GONE);
            }
            i++;
        }
        // The top fragment gets onPullRefreshChanged(false) and the one beside it true, the same
        // pairing slideLeft and slideRight apply when they change panes.
        if (this.mMainFragment != null) {
            this.mMainFragment.onPullRefreshChanged(false);
        }
        int topNum = this.topContainerNum;
        if (topNum > 0) {
            EvernoteFragment fragmentAt = getFragmentAt(topNum - 1);
            this.leftFragment = fragmentAt;
            fragmentAt.onPullRefreshChanged(true);
        }
        this.landscapeContainers.setVisibility(View.VISIBLE);
        this.portraitContainers.setVisibility(View.GONE);
        // Each removeView above took only the container, not the divider image createContainer put
        // before it, so removeAllViews clears those leftover dividers.
        this.portraitContainers.removeAllViews();
        this.portraitContainers.clearAnimation();
        this.activeContainers = this.landscapeContainers;
        // Clears any translation a slide left on the row and reattaches the drawer frame, when the
        // drawer fragment exists.
        resetLandscapeLayout();
    }

    /**
     * A container parked in leftAnimationOutFrame is put back visible first. Portrait shows one
     * container at a time, so placeholder fragments on top are removed until another fragment is
     * the top; then every container moves into the full-size FrameLayout stack with only the top
     * visible.
     */
    protected void setupLayoutForPortrait() {
        resetTopContainer(this.activeContainers, View.VISIBLE);
        while (this.mMainFragment instanceof BlankPlaceholderFragment) {
            LOG.debug("setupLayoutForPortrait(): Remove blank placeholder fragment", null);
            removeTopContainer();
            this.mMainFragment = getFragmentAt(this.topContainerNum);
        }
        for (int i = 0; i <= this.topContainerNum; i++) {
            ViewGroup containerView = getContainerView(this.landscapeContainers, i);
            if (containerView != null) {
                this.landscapeContainers.removeView(containerView);
            }
            // Containers are stacked at full size in the FrameLayout in index order, and
            // visibility decides which one is seen.
            ViewGroup container = createContainer(this.portraitContainers, containerView, i);
            this.portraitContainers.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i == this.topContainerNum) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
        int topNum = this.topContainerNum;
        if (topNum > 0) {
            ((View) findViewById(getContainerResId(topNum - 1)).getParent()).setVisibility(View.GONE);
        }
        attachDrawerContainer();
        this.landscapeContainers.setVisibility(View.GONE);
        this.landscapeContainers.removeAllViews();
        this.landscapeContainers.clearAnimation();
        this.portraitContainers.setVisibility(View.VISIBLE);
        this.activeContainers = this.portraitContainers;
        // Portrait has no pane beside the top, so leftFragment is cleared and the top fragment
        // gets onPullRefreshChanged(false).
        this.leftFragment = null;
        if (this.mMainFragment != null) {
            this.mMainFragment.onPullRefreshChanged(false);
        }
    }

    /**
     * Pops straight back to container 0 without animation: each loop pass pops one back stack
     * entry and removes the top container with its fragment. Only the fragment on top at the start
     * gets prepareFragmentForRemoval. Container 0 is then shown as the sole pane, mMainFragment is
     * re-read by tag, and a non-null intent is handled in place by handleNewIntent.
     */
    protected void slideFullRight(Intent intent) {
        dismissActionMode();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        prepareFragmentForRemoval(this.mMainFragment);
        while (this.topContainerNum > 0) {
            supportFragmentManager.popBackStackImmediate();
            removeTopContainer();
        }
        View containerView = getContainerView(this.activeContainers, this.topContainerNum);
        containerView.setVisibility(View.VISIBLE);
        // In landscape, container 0 was the left pane with leftWeight; as the only pane it takes
        // rightWeight again.
        if (this.activeContainers == this.landscapeContainers) {
            ((LinearLayout.LayoutParams) containerView.getLayoutParams()).weight = rightWeight;
        }
        this.leftFragment = null;
        this.mMainFragment = (EvernoteFragment) supportFragmentManager.findFragmentByTag(getFragmentTag(this.topContainerNum));
        // onSearchModeChanged(true) goes to the fragment that becomes the top after a pop, while
        // slideLeft passes false to the fragment it covers.
        this.mMainFragment.onSearchModeChanged(true);
        refreshToolbar();
        refreshNavigationState();
        if (ContextExtensionsKt.isLandscape(this)) {
            resetLandscapeLayout();
        } else {
            attachDrawerContainer();
        }
        if (intent != null) {
            handleNewIntent(intent, false);
        }
    }

    /**
     * Replaces the top container's fragment in place rather than pushing one. A note list intent
     * unwinds the back stack to the list in container 0 and passes it the intent; a request
     * matching the current fragment class and intent is dropped; anything else pops one back stack
     * entry and replaces the top with a new fragment on the back stack. skipDefaultFragmentId
     * stops getFragmentClassName from filling in 2100.
     */
    protected void handleNewIntent(Intent intent, boolean skipDefaultFragmentId) {
        Logger2 logger2 = LOG;
        logger2.debug("handleNewIntent called", null);
        // The intent itself is retargeted at NewNoteActivity and started, and the drawer closes
        // without animation; this path returns before the try, so the finally block's drawer
        // update does not run.
        if (intent.getIntExtra("FRAGMENT_ID", 0) == 3375) {
            logger2.debug("handleNewIntent:: NewNoteFragment can't run inside this activity, just launch the NewNoteActivity", null);
            intent.setClass(this, NewNoteActivity.class);
            startActivity(intent);
            closeDrawerWithoutAnimation();
            this.homeDrawerOpened = false;
            return;
        }
        try {
            // The drawer closes at once only if CLOSE_DRAWER_IMMEDIATE is true and
            // KEEP_DRAWER_OPEN_EXTRA is not.
            if (!intent.getBooleanExtra("KEEP_DRAWER_OPEN_EXTRA", false)
                    && intent.getBooleanExtra("CLOSE_DRAWER_IMMEDIATE", false)) {
                closeDrawerWithoutAnimation();
                this.homeDrawerOpened = false;
            }
            // A null name, from an unmapped id, ends the call here, though the finally block still
            // passes the intent to the drawer.
            String fragmentClassName = getFragmentClassName(intent, skipDefaultFragmentId);
            if (fragmentClassName == null) {
                return;
            }
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            EvernoteFragment evernoteFragment = this.mMainFragment;
            Intent effectiveIntent;
            if (evernoteFragment != null) {
                effectiveIntent = evernoteFragment.getEffectiveIntent();
            } else {
                effectiveIntent = null;
            }
            dismissActionMode();
            // Since an intent without FRAGMENT_ID gets 2100 in the step above, such an intent
            // takes this branch. popBackStackSafely re-reads mMainFragment after each pop.
            if (isNoteListIntent(intent)) {
                logger2.debug("handleNewIntent::The bottom most Fragment should be the \"All Notes\" NoteListFragment, so we just pop the back stack.", null);
                while (supportFragmentManager.getBackStackEntryCount() > 0) {
                    popBackStackSafely();
                }
                NoteListFragment noteListFragment = this.mainNoteListFragment;
                if (noteListFragment != null) {
                    noteListFragment.setOverrideIntentAndCheck(intent);
                }
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("handleNewIntent(): ");
            sb.append(intent);
            sb.append(" ");
            sb.append(effectiveIntent);
            sb.append(" ");
            sb.append(evernoteFragment != null ? evernoteFragment.getClass().getName() : null);
            logger2.debug(sb.toString(), null);
            // Nothing is replaced when there is no top fragment, or when the top has the same
            // class and NetworkUtils.isSameIntent matches the new intent against its effective
            // intent, so repeating a request keeps the existing fragment.
            if (evernoteFragment == null
                    || TextUtils.equals(evernoteFragment.getClass().getName(), fragmentClassName) && NetworkUtils.isSameIntent(intent, effectiveIntent)) {
                return;
            }
            // Pops the latest back stack entry before the replace below adds one, so consecutive
            // calls swap entries instead of piling them up; a failure here is logged and the
            // replace still goes ahead.
            if (supportFragmentManager.getBackStackEntryCount() != 0) {
                try {
                    supportFragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    LOG.error("Failed to pop back stack properly", e);
                }
            }
            EvernoteFragment fragment = createFragment(fragmentClassName, intent);
            if (fragment != null) {
                // keepBackStack true replaces directly and addToBackStack true records the change,
                // so a later back stack pop undoes it.
                replaceMainFragment(fragment, true, true);
                fragment.setOverrideIntentAndCheck(intent);
                refreshToolbar();
                refreshNavigationState();
            }
        } finally {
            // Runs on every return inside the try, so the drawer's selection follows the intent
            // even when no fragment changed.
            this.homeDrawerFragment.openFromIntent(intent, true);
        }
    }

    /**
     * True for FRAGMENT_ID 3825 or an intent whose component class is MessageThreadFragment;
     * getIntentClass gives null without a component.
     */
    protected boolean isMessageThreadIntent(@NonNull Intent intent) {
        int intExtra = intent.getIntExtra("FRAGMENT_ID", 0);
        Class intentClass = getIntentClass(intent);
        return intExtra == 3825 || intentClass == MessageThreadFragment.class;
    }

    /**
     * Pushes the given fragment as a new top container with a 300 ms slide and a 150 ms fade. In
     * landscape the old top shrinks to the left pane and the whole row slides in from the width of
     * the old left pane; in portrait only the new container slides in from the width of the old
     * top. Layout work waits for a finish runnable posted when the animation ends.
     */
    private void slideLeft(final EvernoteFragment evernoteFragment, Intent intent) {
        if (this.sliding) {
            return;
        }
        LOG.debug("slideLeft", null);
        dismissActionMode();
        // slidingReset lets the timer and the finish runnable clear sliding once, whichever comes
        // first; cancelled is set by onAnimationCancel so the finish runnable then leaves the
        // layout alone.
        final AtomicBoolean slidingReset = new AtomicBoolean(false);
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        // Clears the sliding flag if the animation never completes.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!slidingReset.get()) {
                    slidingReset.set(true);
                    TabletMainActivity.this.sliding = false;
                }
            }
        }, 1300);
        // sliding is raised after the timer is queued; from here on, further pushes are ignored
        // until it clears.
        this.sliding = true;
        final boolean isLandscape = ContextExtensionsKt.isLandscape(this);
        final int startContainerNum = this.topContainerNum;
        int width;
        if (isLandscape) {
            View leftView;
            // The slide distance is the width of the container under the top, measured before the
            // new container is added; with no such container it is 0 and the row does not move.
            if (startContainerNum > 0 && (leftView = getContainerView(this.activeContainers, startContainerNum - 1)) != null) {
                width = leftView.getWidth();
            } else {
                width = 0;
            }
            // With the drawer closed, that container moves out of the row into
            // leftAnimationOutFrame at its current pixel width, so it stays in view, unchanged in
            // size, while the row's weights shift. The finish runnable puts it back through
            // restoreLeftContainer.
            if (this.topContainerNum > 0 && !isDrawerOpened()) {
                View containerView = getContainerView(this.activeContainers, this.topContainerNum - 1);
                if (containerView != null) {
                    this.leftAnimationOutFrame.setVisibility(View.VISIBLE);
                    this.leftAnimationOutFrame.removeAllViews();
                    int containerWidth = containerView.getWidth();
                    ViewUtils.removeFromParent(containerView);
                    this.leftAnimationOutFrame.addView(containerView, new ViewGroup.LayoutParams(containerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        } else {
            // Portrait slides by the width of the current top container, which the new one will
            // cover.
            View containerView = getContainerView(this.activeContainers, startContainerNum);
            if (containerView != null) {
                width = containerView.getWidth();
            } else {
                width = 0;
            }
        }
        // Runs after the animation ends. It clears sliding, then stops without touching the layout
        // if the activity has exited, the animation was cancelled, another push or pop moved
        // topContainerNum off start+1, or the orientation changed. Otherwise in landscape the
        // container parked in leftAnimationOutFrame returns to the row hidden (8 is GONE), and in
        // portrait the covered container is hidden. Example: a push from top 2 parks container 1,
        // and this runnable puts container 1 back before container 2, GONE.
        final Runnable onSlideFinished = new Runnable() {
            @Override
            public void run() {
                Logger2 logger2 = TabletMainActivity.LOG;
                logger2.info("slideLeft() runnable start", null);
                try {
                    if (!slidingReset.get()) {
                        slidingReset.set(true);
                        TabletMainActivity.this.sliding = false;
                    }
                    if (TabletMainActivity.this.mbIsExited) {
                        return;
                    }
                    if (cancelled.get()) {
                        logger2.info("slideLeft() animation cancelled likely due to orientation change", null);
                        return;
                    }
                    TabletMainActivity activity = TabletMainActivity.this;
                    if (activity.topContainerNum != startContainerNum + 1) {
                        logger2.info("slideLeft() mTopContainerNum != startTopContainerNum", null);
                        return;
                    }
                    if (isLandscape != ContextExtensionsKt.isLandscape(activity)) {
                        logger2.info("slideLeft() inLandscape != isLandscape()", null);
                        return;
                    }
                    if (isLandscape) {
                        TabletMainActivity tabletMainActivity = TabletMainActivity.this;
                        tabletMainActivity.restoreLeftContainer(tabletMainActivity.activeContainers, 8);
                        TabletMainActivity.this.leftAnimationOutFrame.removeAllViews();
                    } else {
                        TabletMainActivity tabletMainActivity2 = TabletMainActivity.this;
                        View containerView = tabletMainActivity2.getContainerView(tabletMainActivity2.activeContainers, tabletMainActivity2.topContainerNum - 1);
                        if (containerView != null) {
                            containerView.setVisibility(View.GONE);
                        }
                    }
                } finally {
                    // The toolbar refresh runs whether or not the layout work ran, and since
                    // sliding was cleared above, refreshToolbar is no longer suppressed;
                    // navigation state follows on the next message-loop turn.
                    TabletMainActivity.this.refreshToolbar();
                    TabletMainActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TabletMainActivity.this.refreshNavigationState();
                        }
                    });
                }
            }
        };
        // In landscape the whole row is the view that slides.
        ViewGroup containers = this.activeContainers;
        View animatedView = containers;
        View topContainer = getContainerView(containers, this.topContainerNum);
        ViewGroup newContainer;
        if (isLandscape) {
            ((LinearLayout.LayoutParams) topContainer.getLayoutParams()).weight = leftWeight;
            EvernoteFragment previousMainFragment = this.mMainFragment;
            this.leftFragment = previousMainFragment;
            this.slidingOutFragment = previousMainFragment;
            previousMainFragment.onPullRefreshChanged(true);
            // topContainerNum is raised before the container is created, so the new container gets
            // index start+1 and later lookups already see it as the top.
            newContainer = addWeightedContainer(containers, null, true, ++this.topContainerNum);
        } else {
            newContainer = createContainer(containers, null, ++this.topContainerNum);
            containers.addView(newContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        LOG.debug("slideLeft(): mTopContainerNum " + (this.topContainerNum - 1) + " -> " + this.topContainerNum, null);
        this.mMainFragment.onSearchModeChanged(false);
        this.mMainFragment = evernoteFragment;
        EvernoteFragment leftFragment = this.leftFragment;
        if (leftFragment != null) {
            leftFragment.refreshToolbarMenu();
        }
        this.slidingInFragment = this.mMainFragment;
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added, not replaced, under the new top's container id and tag, and
        // executePendingTransactions makes it exist before the animation begins.
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        beginTransaction.add(getContainerResId(this.topContainerNum), evernoteFragment, getFragmentTag(this.topContainerNum));
        beginTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        this.slideAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.slideAnimation.setDuration(150);
        newContainer.startAnimation(this.slideAnimation);
        attachDrawerContainer();
        if (!isLandscape) {
            // In portrait only the new container moves; lower containers stay still beneath it.
            animatedView = getContainerView(this.portraitContainers, this.topContainerNum);
        }
        final View slidingView = animatedView;
        this.skittlesController.stopAnimation();
        this.valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.valueAnimator.setDuration(300);
        final int slideWidth = width;
        this.valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float animatedValue = (Float) valueAnimator.getAnimatedValue();
                View view = slidingView;
                if (view != null) {
                    // translationX is value times width, with value going from 1 to 0. For a
                    // 600-pixel width the view starts at 600, sits at 300 at the midpoint under
                    // the default accelerate-decelerate easing, and ends at 0.
                    view.setTranslationX(animatedValue * slideWidth);
                }
            }
        });
        this.valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                View view = slidingView;
                if (view != null) {
                    // Set at start so the first frame is already shifted and the view does not
                    // flash at its final place.
                    view.setTranslationX(slideWidth);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android calls onAnimationEnd after onAnimationCancel too, so the finish runnable
                // is posted in both cases and clears sliding, while the cancelled flag makes it
                // skip the layout work. Posting runs it after the current animation frame.
                TabletMainActivity.this.toolbarFakeBitmapHolder.removeAllViews();
                TabletMainActivity.this.toolbarFakeBitmapHolder.setVisibility(View.GONE);
                TabletMainActivity tabletMainActivity = TabletMainActivity.this;
                tabletMainActivity.slidingInFragment = null;
                tabletMainActivity.slidingOutFragment = null;
                tabletMainActivity.mHandler.post(onSlideFinished);
                TabletMainActivity.this.valueAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled slide snaps the view back to no translation; the end callback
                // follows.
                cancelled.set(true);
                View view = slidingView;
                if (view != null) {
                    view.setTranslationX(0.0f);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.valueAnimator.start();
        // The intent reaches the fragment only after the fragment was added and the slide started.
        evernoteFragment.setOverrideIntentAndCheck(intent);
        KeyboardUtils.hideKeyboardOrFocused(this, false);
    }

    /**
     * Pops the top container with a 300 ms slide to the right, saving the leaving fragment first
     * if it is a CeNoteFragment. The removal, the new mMainFragment and leftFragment, and handling
     * of a non-null intent in the new top all wait for the finish runnable, which runs when the
     * animation ends or is cancelled. In landscape with only containers 0 and 1, the pop happens
     * only for a shortcut intent; otherwise the runnable leaves the containers as they are.
     */
    private void slideRight(final Intent intent) {
        if (this.sliding) {
            return;
        }
        LOG.debug("slideRight", null);
        dismissActionMode();
        // isShortcutIntent with a null fragment counts the intent only when its component is this
        // activity class and IS_SHORTCUT is set.
        final boolean isShortcut = intent != null && isShortcutIntent(null, intent);
        // A pop needs a container under the top; at top 0 none is found, so the call logs and
        // returns before sliding is raised.
        final View leftContainer = getContainerView(this.activeContainers, this.topContainerNum - 1);
        if (leftContainer == null) {
            LOG.error("slideRight - BAD STATE leftContainer is missing!", null);
            return;
        }
        final AtomicBoolean slidingReset = new AtomicBoolean(false);
        new AtomicBoolean(false);
        // Clears the sliding flag if the animation never completes.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!slidingReset.get()) {
                    slidingReset.set(true);
                    TabletMainActivity.this.sliding = false;
                }
            }
        }, 1300);
        this.sliding = true;
        final EvernoteFragment removedFragment = this.mMainFragment;
        prepareFragmentForRemoval(removedFragment);
        final boolean isLandscape = ContextExtensionsKt.isLandscape(this);
        int containerNum = this.topContainerNum;
        // Recorded so the finish runnable can check that no other pop or push changed the top, and
        // so resetTopContainer can finish this pop if the orientation changes first.
        this.slideStartContainerNum = containerNum;
        int width;
        if (isLandscape) {
            // With top 1 or 0 there is no container below the left pane, so the distance is 0.
            // From top 2 up, the container two below the top, which will become the new left pane,
            // is parked in leftAnimationOutFrame at the width of the current left pane and shown,
            // and that width is the slide distance. Example: top 3 parks container 1 at container
            // 2's width.
            if (containerNum <= 1) {
                width = 0;
            } else {
                ViewGroup viewGroup = this.activeContainers;
                if (viewGroup == null || this.leftAnimationOutFrame == null) {
                    width = 0;
                } else {
                    View containerToShow = getContainerView(viewGroup, containerNum - 2);
                    if (containerToShow == null) {
                        LOG.warn("slideRight - container to show is null; using else branch", null);
                        width = 0;
                    } else {
                        width = getContainerView(this.activeContainers, this.topContainerNum - 1).getWidth();
                        ViewUtils.removeFromParent(containerToShow);
                        this.leftAnimationOutFrame.removeAllViews();
                        this.leftAnimationOutFrame.addView(containerToShow, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                        this.leftAnimationOutFrame.setVisibility(View.VISIBLE);
                        containerToShow.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Portrait slides the top container off by its own width.
            View findViewById = this.portraitContainers.findViewById(getContainerResId(containerNum));
            if (findViewById == null) {
                width = 0;
            } else {
                width = findViewById.getWidth();
            }
        }
        final View animatedView;
        // Landscape moves the whole row; portrait first unhides the container underneath, then
        // moves only the top one off it.
        if (isLandscape) {
            animatedView = this.activeContainers;
        } else {
            View previousContainer = getContainerView(this.portraitContainers, this.topContainerNum - 1);
            if (previousContainer != null) {
                previousContainer.setVisibility(View.VISIBLE);
            }
            animatedView = getContainerView(this.portraitContainers, this.topContainerNum);
        }
        final ViewGroup startContainers = this.activeContainers;
        final Runnable onSlideFinished = new Runnable() {
            @Override
            public void run() {
                Logger2 logger2 = TabletMainActivity.LOG;
                logger2.info("slideRight() runnable start", null);
                try {
                    // The translation is cleared now, except in the landscape top-1 case without a
                    // shortcut, where no pop follows.
                    if (animatedView != null && (TabletMainActivity.this.topContainerNum != 1 || !isLandscape || isShortcut)) {
                        animatedView.setTranslationX(0.0f);
                    }
                    if (!slidingReset.get()) {
                        slidingReset.set(true);
                        TabletMainActivity.this.sliding = false;
                    }
                    if (TabletMainActivity.this.mbIsExited) {
                        return;
                    }
                    TabletMainActivity tabletMainActivity = TabletMainActivity.this;
                    int currentNum = tabletMainActivity.topContainerNum;
                    // Stops when the top has changed since the slide began. This also stops a
                    // second run of this runnable, since a finished pop resets
                    // slideStartContainerNum to -1 and lowers topContainerNum.
                    if (currentNum != tabletMainActivity.slideStartContainerNum) {
                        logger2.info("slideRight() mTopContainerNum != topContainerNumAtStart", null);
                        return;
                    }
                    // Stops when the containers now sit in the other parent, which happens when
                    // the orientation changed during the slide.
                    if (startContainers != tabletMainActivity.activeContainers) {
                        logger2.info("slideRight() somehow startingLandscape != isLandscape() test didn't work, and this check catches it", null);
                        return;
                    }
                    // Clearing the start index keeps resetTopContainer from dropping the container
                    // a second time.
                    tabletMainActivity.slideStartContainerNum = -1;
                    if (currentNum != 1 || !isLandscape || isShortcut) {
                        int newTopNum = currentNum - 1;
                        if (isLandscape) {
                            // leftContainer, the container under the old top, becomes the new top;
                            // in a landscape row its params must be LinearLayout params, and it is
                            // given rightWeight at the end of this branch. Otherwise the pop is
                            // abandoned and reported.
                            ViewGroup.LayoutParams layoutParams = leftContainer.getLayoutParams();
                            if (!(layoutParams instanceof LinearLayout.LayoutParams)) {
                                logger2.info("slideRight() somehow landed in this bad state where we believe its in landscape mode, but the parent is framelayout: ", null);
                                ViewGroup parent = (ViewGroup) leftContainer.getParent();
                                if (new Random().nextBoolean() && parent != null) {
                                    ViewUtils.logViewHierarchy(parent, "*****");
                                }
                                ErrorReporter.report(new Throwable("slideRight ended in bad state, aborting"));
                                return;
                            }
                            try {
                                FragmentTransaction beginTransaction = TabletMainActivity.this.getSupportFragmentManager().beginTransaction();
                                // The old top fragment is removed first; removeTopContainer later
                                // finds no fragment under that tag and only removes the views.
                                beginTransaction.remove(removedFragment);
                                beginTransaction.commitAllowingStateLoss();
                                TabletMainActivity.this.getSupportFragmentManager().executePendingTransactions();
                            } catch (Exception e) {
                                TabletMainActivity.LOG.error("Failed to remove fragment", e);
                            }
                            TabletMainActivity tabletMainActivity2 = TabletMainActivity.this;
                            tabletMainActivity2.mMainFragment = tabletMainActivity2.getFragmentAt(newTopNum);
                            if (TabletMainActivity.this.mMainFragment != null) {
                                TabletMainActivity.this.mMainFragment.onSearchModeChanged(true);
                                TabletMainActivity.this.mMainFragment.onPullRefreshChanged(false);
                                TabletMainActivity.this.mMainFragment.refreshToolbarMenu();
                            }
                            // With a new top of 0 there is no left pane. Otherwise, while
                            // topContainerNum still holds the old top, restoreLeftContainer
                            // returns the parked container visible (0) into the row, and its
                            // fragment becomes leftFragment with leftWeight. Example: popping from
                            // top 3, container 1 returns before container 2, its fragment becomes
                            // leftFragment, and container 2 becomes the right pane.
                            if (newTopNum == 0) {
                                TabletMainActivity.this.leftFragment = null;
                            } else {
                                TabletMainActivity tabletMainActivity3 = TabletMainActivity.this;
                                tabletMainActivity3.restoreLeftContainer(tabletMainActivity3.activeContainers, 0);
                                TabletMainActivity tabletMainActivity4 = TabletMainActivity.this;
                                int leftNum = newTopNum - 1;
                                tabletMainActivity4.leftFragment = tabletMainActivity4.getFragmentAt(leftNum);
                                EvernoteFragment leftFragment = TabletMainActivity.this.leftFragment;
                                if (leftFragment != null) {
                                    leftFragment.onPullRefreshChanged(true);
                                    TabletMainActivity tabletMainActivity5 = TabletMainActivity.this;
                                    View leftView = tabletMainActivity5.getContainerView(tabletMainActivity5.activeContainers, leftNum);
                                    if (leftView != null) {
                                        ((LinearLayout.LayoutParams) leftView.getLayoutParams()).weight = TabletMainActivity.leftWeight;
                                    }
                                }
                            }
                            ((LinearLayout.LayoutParams) layoutParams).weight = TabletMainActivity.rightWeight;
                        } else {
                            try {
                                FragmentTransaction beginTransaction2 = tabletMainActivity.getSupportFragmentManager().beginTransaction();
                                beginTransaction2.remove(removedFragment);
                                beginTransaction2.commitAllowingStateLoss();
                                TabletMainActivity.this.getSupportFragmentManager().executePendingTransactions();
                            } catch (Exception e) {
                                TabletMainActivity.LOG.error("Failed to remove fragment", e);
                            }
                            TabletMainActivity tabletMainActivity2 = TabletMainActivity.this;
                            tabletMainActivity2.mMainFragment = tabletMainActivity2.getFragmentAt(newTopNum);
                            if (TabletMainActivity.this.mMainFragment != null) {
                                TabletMainActivity.this.mMainFragment.onSearchModeChanged(true);
                                TabletMainActivity.this.mMainFragment.onPullRefreshChanged(false);
                                TabletMainActivity.this.mMainFragment.refreshToolbarMenu();
                            }
                            TabletMainActivity.this.leftFragment = null;
                        }
                        // removeTopContainer lowers topContainerNum by one, so the intent below is
                        // handled in the new top.
                        TabletMainActivity.this.removeTopContainer();
                        // A non-null intent replaces the new top's fragment in place through
                        // handleNewIntent.
                        if (intent != null) {
                            TabletMainActivity.this.handleNewIntent(intent, false);
                        }
                        // The message card is offered only when a single pane remains.
                        if (TabletMainActivity.this.leftFragment == null) {
                            MessageManager instance = MessageManager.getInstance();
                            BetterFragmentActivity hostActivity = TabletMainActivity.this;
                            instance.showMessageCard(hostActivity, hostActivity.getAccount(), MessageCardPolicy.MessageTrigger.ACTIVITY_RESULT);
                        }
                    }
                } finally {
                    TabletMainActivity.this.refreshToolbar();
                }
            }
        };
        // The skittles animation is stopped only when there is a distance to slide.
        if (width != 0) {
            this.skittlesController.stopAnimation();
        }
        // translationX is value times width with value going from 0 to 1, so a 600-pixel pop moves
        // the view from 0 to 600. The end callback pins it at the full width, and the finish
        // runnable resets it to 0 once the containers are rearranged.
        this.valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.valueAnimator.setDuration(300);
        final int slideWidth = width;
        this.valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float animatedValue = (Float) valueAnimator.getAnimatedValue();
                View view = animatedView;
                if (view != null) {
                    view.setTranslationX(animatedValue * slideWidth);
                }
            }
        });
        this.valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancel runs the same end handling, so the finish runnable runs at least once
                // for every started slide.
                onAnimationEnd(animator);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                View view = animatedView;
                if (view != null) {
                    view.setTranslationX(0.0f);
                }
                // Popping from top 1 in landscape reattaches the drawer frame as the slide begins.
                if (isLandscape) {
                    TabletMainActivity tabletMainActivity = TabletMainActivity.this;
                    if (tabletMainActivity.topContainerNum == 1) {
                        tabletMainActivity.attachDrawerContainer();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                TabletMainActivity.LOG.debug("onAnimationEnd", null);
                TabletMainActivity.this.toolbarFakeBitmapHolder.removeAllViews();
                TabletMainActivity.this.toolbarFakeBitmapHolder.setVisibility(View.GONE);
                View view = animatedView;
                if (view != null) {
                    view.setTranslationX(slideWidth);
                }
                TabletMainActivity tabletMainActivity = TabletMainActivity.this;
                tabletMainActivity.valueAnimator = null;
                tabletMainActivity.slidingInFragment = null;
                tabletMainActivity.slidingOutFragment = null;
                onSlideFinished.run();
                TabletMainActivity.this.refreshNavigationState();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.valueAnimator.start();
        KeyboardUtils.hideKeyboardOrFocused(this, false);
    }

    /**
     * Moves stableDrawerContainer into drawerFragContainer when it sits in another parent, or adds
     * it when it has none; -1 is MATCH_PARENT in both directions. The drawer is unlocked (mode 0)
     * now and again on the next message-loop turn, and any account switch tip is enabled.
     */
    protected void attachDrawerContainer() {
        ViewGroup viewGroup = (ViewGroup) this.stableDrawerContainer.getParent();
        if (viewGroup != null) {
            if (viewGroup != this.drawerFragContainer) {
                viewGroup.removeView(this.stableDrawerContainer);
                this.drawerFragContainer.addView(this.stableDrawerContainer, -1, -1);
            }
        } else {
            this.drawerFragContainer.addView(this.stableDrawerContainer, -1, -1);
        }
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(0);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TabletMainActivity.this.drawerLayout.setDrawerLockMode(0);
                }
            });
        }
        MaterialTapTargetPrompt accountSwitchTip = this.accountSwitchTip;
        if (accountSwitchTip != null) {
            accountSwitchTip.setEnabled(true);
        }
    }

    /**
     * Builds a new fragment for a class name from getFragmentClassName. Notebook and tag lists
     * come from AppUtils with the account in their arguments and get onPullRefreshChanged(true).
     * The NoteViewFragment name gives a NoteViewFragment when TaskNavigation.isCeAccount is false
     * or the content is a contact, and a NewNoteFragment otherwise. Other matched names get
     * onPullRefreshChanged(false), ProfileMyMessageContainerFragment gets no such call, and an
     * unmatched name gives null.
     */
    private EvernoteFragment createFragment(String className, Intent intent) {
        if (className.equals(AppUtils.getNotebookFragmentName())) {
            EvernoteFragment notebookFragment = AppUtils.newNotebookFragment(Global2.accountManager().putAccountInBundle(new Bundle(), getAccount()));
            notebookFragment.onPullRefreshChanged(true);
            return notebookFragment;
        }
        EvernoteFragment evernoteFragment;
        if (className.equals(NoteViewFragment.class.getName())) {
            ContentClass fromIntent = ContentClass.fromIntent(intent);
            if (!TaskNavigation.INSTANCE.isCeAccount() || fromIntent == ContentClass.CONTACT) {
                evernoteFragment = new NoteViewFragment();
            } else {
                evernoteFragment = NewNoteFragment.newInstance(intent, getAccount(), fromIntent);
            }
        } else if (className.equals(NoteListFragment.class.getName())) {
            evernoteFragment = new NoteListFragment();
        } else if (className.equals(AppUtils.getTagsListFragmentName())) {
            EvernoteFragment tagsFragment = AppUtils.newTagsListFragment(Global2.accountManager().putAccountInBundle(new Bundle(), getAccount()));
            tagsFragment.onPullRefreshChanged(true);
            return tagsFragment;
        } else if (className.equals(ExploreEvernoteFragment.class.getName())) {
            evernoteFragment = new ExploreEvernoteFragment();
        } else if (className.equals(MessageThreadListFragment.class.getName())) {
            evernoteFragment = new MessageThreadListFragment();
        } else if (className.equals(MessageThreadFragment.class.getName())) {
            evernoteFragment = new MessageThreadFragment();
        } else if (className.equals(SharedWithMeFragment.class.getName())) {
            evernoteFragment = new SharedWithMeFragment();
        } else if (className.equals(WorkspacesListFragment.class.getName())) {
            evernoteFragment = new WorkspacesListFragment();
        } else if (className.equals(TaskFragment.class.getName())) {
            evernoteFragment = new TaskFragment();
        } else if (className.equals(EverHubFragment.class.getName())) {
            evernoteFragment = new EverHubFragment();
        } else if (className.equals(ProfileMyMessageContainerFragment.class.getName())) {
            return new ProfileMyMessageContainerFragment();
        } else {
            if (className.equals(ProfileMyMessageContainerFragment.class.getName())) {
                return new ProfileMyMessageContainerFragment();
            }
            return null;
        }
        evernoteFragment.onPullRefreshChanged(false);
        return evernoteFragment;
    }

    /**
     * The local flag is cleared along with the base class's action mode, so isActionModeStarted
     * turns false.
     */
    @Override
    public void dismissActionMode() {
        super.dismissActionMode();
        this.actionModeActive = false;
    }

    /**
     * In landscape with the drawer open, a touch beyond drawerLayout's measured width closes the
     * drawer and is consumed instead of reaching the views beneath; every other touch is
     * dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (!ContextExtensionsKt.isLandscape(this) || !isDrawerOpened() || motionEvent.getX() <= this.drawerLayout.getMeasuredWidth()) {
            return super.dispatchTouchEvent(motionEvent);
        }
        closeHomeDrawer();
        this.homeDrawerOpened = false;
        refreshNavigationState();
        refreshNavigationState();
        return true;
    }

    /**
     * Looks up by the container's tag, so it returns null for an empty or removed container.
     */
    private EvernoteFragment getFragmentAt(int index) {
        return (EvernoteFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
    }

    /**
     * Maps FRAGMENT_ID to a fragment class name, or null for an unknown id or a null intent.
     * Unless skipDefaultFragmentId is true, an intent without the extra gets FRAGMENT_ID 2100
     * written into it, which later checks such as isNoteListIntent see. Both 2100 and 5175 map to
     * NoteListFragment; 3750 gives ProfileMyMessageContainerFragment for business users and
     * MessageThreadListFragment otherwise.
     */
    private String getFragmentClassName(Intent intent, boolean skipDefaultFragmentId) {
        if (intent == null) {
            return null;
        }
        if (!intent.hasExtra("FRAGMENT_ID") && !skipDefaultFragmentId) {
            intent.putExtra("FRAGMENT_ID", 2100);
        }
        switch (intent.getIntExtra("FRAGMENT_ID", 0)) {
            case 75:
                return AppUtils.getNotebookFragmentName();
            case 225:
                return AppUtils.getTagsListFragmentName();
            case 300:
                return NoteViewFragment.class.getName();
            case 2100:
                return NoteListFragment.class.getName();
            case 3675:
                return ExploreEvernoteFragment.class.getName();
            case 3750:
                return (getAccount().info().isBusinessUser() ? ProfileMyMessageContainerFragment.class
                        : MessageThreadListFragment.class).getName();
            case 3825:
                return MessageThreadFragment.class.getName();
            case 4050:
                return SharedWithMeFragment.class.getName();
            case 5175:
                return NoteListFragment.class.getName();
            case 5625:
                return WorkspacesListFragment.class.getName();
            case 5850:
                return TaskFragment.class.getName();
            case 5925:
                return "";
            case 6375:
                return EverHubFragment.class.getName();
            default:
                return null;
        }
    }

    /**
     * Loads the class named by the intent's component; null when there is no component or the
     * class cannot be found.
     */
    protected Class getIntentClass(@NonNull Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            try {
                return Class.forName(component.getClassName());
            } catch (ClassNotFoundException e) {
                LOG.error("Couldn't find class", null);
                return null;
            }
        }
        return null;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public EvernoteFragment getFocusedEvernoteFragment() {
        if (isActionModeStarted()) {
            return getMainFragment();
        }
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null ? drawerLayout.isDrawerOpen(3) : false) {
            return getMainFragment();
        }
        return getMainFragment();
    }

    /**
     * Adds a divider image to parent, then returns the container without adding it, leaving
     * placement and params to the caller. In landscape after the first child the divider is the
     * shadow drawable at panelDividerWidth; otherwise it is a flat color at
     * firstPanelDividerWidth. Its left margin is minus its width, so a 4-pixel divider gets -4,
     * takes no net width and overlaps the pane before it.
     */
    @NonNull
    private ViewGroup createContainer(ViewGroup parent, @Nullable ViewGroup containerView, int index) {
        ImageView imageView = new ImageView(this);
        int dividerWidth;
        if (parent.getChildCount() != 0 && ContextExtensionsKt.isLandscape(this)) {
            imageView.setBackgroundResource(R.drawable.shadow_rightpane);
            dividerWidth = this.panelDividerWidth;
        } else {
            imageView.setBackgroundColor(this.containerBackgroundColor);
            dividerWidth = firstPanelDividerWidth;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = dividerWidth * -1;
        layoutParams.gravity = Gravity.BOTTOM;
        parent.addView(imageView, layoutParams);
        if (containerView == null) {
            // Inflated with no root, so the caller's layout params are the only ones the container
            // gets.
            containerView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tablet_container, null);
        }
        View childAt = containerView.getChildAt(0);
        // The first child carries the container id: fragments are added to it, and
        // getContainerView returns its parent.
        childAt.setId(this.containerIds.getResourceId(index, 0));
        ((RelativeLayout.LayoutParams) childAt.getLayoutParams()).topMargin = 0;
        return containerView;
    }

    @Override
    public boolean isActionModeStarted() {
        return this.actionModeActive || super.isActionModeStarted();
    }

    private boolean isNoteListAction(String action) {
        return "com.obnevio.action.VIEW_NOTELIST".equals(action) || "com.obnevio.action.VIEW_NOTELIST_TABLET".equals(action);
    }

    /**
     * True for FRAGMENT_ID 300 or a component of NoteViewFragment or NoteActivity.
     */
    protected boolean isNoteViewIntent(Intent intent) {
        if (intent.getIntExtra("FRAGMENT_ID", 0) == 300) {
            return true;
        }
        Class intentClass = getIntentClass(intent);
        if (intentClass == null) {
            return false;
        }
        return intentClass == NoteViewFragment.class || intentClass == NoteActivity.class;
    }

    /**
     * Only an intent with IS_SHORTCUT set that comes from the drawer or targets this activity
     * class can qualify. It is then a shortcut if it opens a note, a note list or a notebook
     * (FRAGMENT_ID 75 or NotebookFragment); the remaining check accepts a note list target,
     * including NoteListAloneActivity, only with FILTER_BY 3 or 9.
     */
    protected boolean isShortcutIntent(Fragment fragment, @NonNull Intent intent) {
        boolean fromDrawer = fragment instanceof HomeDrawerFragment;
        boolean isShortcut = false;
        if ((fromDrawer || getIntentClass(intent) == getClass()) && intent.getBooleanExtra("IS_SHORTCUT", false)) {
            if (!isNoteViewIntent(intent) && !isNoteListIntent(intent)) {
                boolean isNotebook;
                if (intent.getIntExtra("FRAGMENT_ID", 0) != 75) {
                    Class intentClass = getIntentClass(intent);
                    isNotebook = intentClass != null && intentClass == NotebookFragment.class;
                } else {
                    isNotebook = true;
                }
                if (!isNotebook) {
                    int intExtra = intent.getIntExtra("FRAGMENT_ID", 0);
                    Class intentClass2 = getIntentClass(intent);
                    boolean isFilteredList;
                    if ((intentClass2 != null || intExtra == 2100) && (intExtra == 2100 || intentClass2 == NoteListFragment.class
                            || intentClass2 == NoteListActivity.class || intentClass2 == NoteListAloneActivity.class)) {
                        int filterBy = intent.getIntExtra("FILTER_BY", 0);
                        isFilteredList = filterBy == 3 || filterBy == 9;
                    } else {
                        isFilteredList = false;
                    }
                    if (isFilteredList) {
                        isShortcut = true;
                    }
                } else {
                    isShortcut = true;
                }
            } else {
                isShortcut = true;
            }
        }
        LOG.debug("isShortcutIntent? " + isShortcut, null);
        return isShortcut;
    }

    /**
     * Only requests with no source fragment or from the drawer count. The listed FRAGMENT_IDs are
     * main intents outright; 75 is one unless its extras hold an ex1 string; 2100 is one when
     * FILTER_BY is absent (read as 8) or is 8, 7 or 0. Example: 2100 with FILTER_BY 3 is not a
     * main intent.
     */
    protected boolean isMainIntent(Fragment fragment, Intent intent) {
        boolean z = false;
        int intExtra = intent.getIntExtra("FRAGMENT_ID", 0);
        if (fragment == null || fragment instanceof HomeDrawerFragment) {
            switch (intExtra) {
                case 75: {
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.getString("ex1") != null) {
                        break;
                    }
                    "ACTION_LINK_NOTEBOOK".equals(intent.getAction());
                    z = true;
                    break;
                }
                case 225:
                case 3375:
                case 3675:
                case 3750:
                case 4050:
                case 5175:
                case 5625:
                case 5850:
                case 5925:
                case 6375:
                case 6450:
                    z = true;
                    break;
                case 2100: {
                    boolean debug = NoteListFragment.DEBUG;
                    int intExtra2 = intent.getIntExtra("FILTER_BY", 8);
                    if (intExtra2 != 8 && intExtra2 != 7 && intExtra2 != 0) {
                        break;
                    }
                    z = true;
                    break;
                }
                default:
                    break;
            }
        }
        LOG.debug("isMainIntent? = " + z, null);
        return z;
    }

    /**
     * True in landscape when the left pane is a message thread list and the given fragment is the
     * top.
     */
    public boolean isFragmentShownInLandscape(Fragment fragment) {
        EvernoteFragment leftFragment = this.leftFragment;
        return leftFragment != null && leftFragment.isMessageThreadList() && ContextExtensionsKt.isLandscape(this) && this.mMainFragment == fragment;
    }

    /**
     * True for FRAGMENT_ID 2100, either note list action, or a NoteListFragment or
     * NoteListActivity component.
     */
    protected boolean isNoteListIntent(Intent intent) {
        if (intent.getIntExtra("FRAGMENT_ID", 0) == 2100) {
            return true;
        }
        if (isNoteListAction(intent.getAction())) {
            return true;
        }
        Class intentClass = getIntentClass(intent);
        if (intentClass == null) {
            return false;
        }
        return intentClass == NoteListFragment.class || intentClass == NoteListActivity.class;
    }

    /**
     * Locked exactly while in landscape.
     */
    @Override
    public boolean isLocked() {
        return ContextExtensionsKt.isLandscape(this);
    }

    public boolean isSingleNoteShowing() {
        return this.mMainFragment instanceof SingleNoteFragment;
    }

    /**
     * Only landscape can have an empty detail pane: with top below 1, or top 1 holding a
     * BlankPlaceholderFragment. Portrait always gives false.
     */
    public boolean isDetailPaneEmpty() {
        boolean isLandscape = ContextExtensionsKt.isLandscape(this);
        boolean z = true;
        if (isLandscape) {
            int i = this.topContainerNum;
            if (i < 1 || i == 1 && this.mMainFragment instanceof BlankPlaceholderFragment) {
                return z;
            }
        }
        return false;
    }

    /**
     * A back stack change that leaves no top fragment finishes the activity.
     */
    @Override
    public void onBackStackChanged() {
        if (this.mMainFragment == null) {
            finish();
        }
    }

    /**
     * Rebuilds the layout only on a real rotation. With multi-pane on, the first configuration
     * matching the orientation seen in onCreate just records it. A repeat of the last orientation,
     * or a value equal to pendingOrientation, only updates the stored values. Anything else
     * records it, cancels a running slide, moves the containers to the other parent and posts
     * toolbar updates. Example: a portrait start (pending 1, last -1) rotated to landscape (2)
     * takes that last path. Errors are logged and swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        try {
            LOG.info("onConfigurationChanged: " + configuration.orientation + " from " + this.lastOrientation, null);
            super.onConfigurationChanged(configuration);
            if (this.multiPaneEnabled) {
                if (this.fullScreen) {
                    Objects.requireNonNull(this.skittlesController);
                }
                if (this.lastOrientation == -1 && configuration.orientation == this.pendingOrientation) {
                    this.lastOrientation = configuration.orientation;
                    return;
                }
            }
            if (this.lastOrientation == configuration.orientation) {
                if (this.multiPaneEnabled) {
                    this.lastOrientation = configuration.orientation;
                }
                this.pendingOrientation = configuration.orientation;
            } else if (configuration.orientation == this.pendingOrientation) {
                this.pendingOrientation = configuration.orientation;
            } else {
                this.lastOrientation = configuration.orientation;
                this.pendingOrientation = configuration.orientation;
                ValueAnimator valueAnimator2 = this.valueAnimator;
                if (valueAnimator2 != null) {
                    // cancel runs the end callbacks synchronously, and sliding is cleared here as
                    // well before the containers move.
                    valueAnimator2.cancel();
                    this.sliding = false;
                }
                if (this.multiPaneEnabled && isDrawerOpened()) {
                    // The empty intent gets FRAGMENT_ID 2100 from getFragmentClassName, so this
                    // pushes a NoteListFragment.
                    pushFragmentForIntent(new Intent());
                }
                // The left fragment is told when it is a SharedWithMeFragment; otherwise the top
                // fragment is, if it is one.
                if (this.topContainerNum >= 1 && (this.leftFragment instanceof SharedWithMeFragment)) {
                    ((SharedWithMeFragment) this.leftFragment).onOrientationChanged();
                } else if (this.mMainFragment instanceof SharedWithMeFragment) {
                    ((SharedWithMeFragment) this.mMainFragment).onOrientationChanged();
                }
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setupLayoutForLandscape();
                } else {
                    setupLayoutForPortrait();
                }
                // Posted so the toolbar, skittles and drawer toggle refresh after the new layout
                // is in place.
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TabletMainActivity.this.refreshToolbar();
                        TabletMainActivity.this.refreshNavigationState();
                        TabletMainActivity.this.mMainFragment.refreshToolbarMenu();
                        TabletMainActivity tabletMainActivity = TabletMainActivity.this;
                        tabletMainActivity.initDrawerArrowToggle(tabletMainActivity.getHomeToolbar());
                    }
                });
            }
        } catch (Exception e) {
            LOG.error("", e);
        }
    }

    /**
     * topContainerNum, fullScreen, homeDrawerOpened and containerIds are set before
     * super.onCreate, which builds the layout the findViewById calls below rely on;
     * setContentView's layout setup reads topContainerNum and containerIds, so they must be ready
     * first.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        Global2.accountManager().putAccountInIntent(getIntent(), getAccount());
        this.mShowDialogCallOrigin = MessageCardPolicy.MessageTrigger.MAIN_ACTIVITY;
        Resources resources2 = getResources();
        this.resources = resources2;
        this.panelDividerWidth = (int) resources2.getDimension(R.dimen.panel_divider_width);
        this.containerIds = this.resources.obtainTypedArray(R.array.tablet_view_container_ids);
        this.multiPaneEnabled = Global2.features().isMultiPaneEnabled();
        // 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT, the values
        // onConfigurationChanged compares against.
        this.pendingOrientation = ContextExtensionsKt.isLandscape(this) ? 2 : 1;
        if (bundle != null) {
            this.topContainerNum = bundle.getInt("SS_TOP_CONTAINER_NUM");
            this.fullScreen = bundle.getBoolean("SS_FULL_SCREEN");
            this.homeDrawerOpened = bundle.getBoolean("SS_DRAWER_OPENED");
        }
        super.onCreate(bundle);
        HomeActivity.openLink(this, getIntent().getStringExtra("ads_clicked_link"));
        this.skittlesMainContainer = (ViewGroup) findViewById(R.id.skittles_main_container);
        this.leftSkittlesContainer = (ViewGroup) findViewById(R.id.left_skittles_container);
        this.splitBackgroundDivider = findViewById(R.id.skittles_split_background_divider);
        this.splitBackgroundLeft = findViewById(R.id.skittles_split_background_left2);
        this.splitBackgroundRight = findViewById(R.id.skittles_split_background_right);
        View findViewById = findViewById(R.id.skittles_main_bg);
        this.skittlesMainBackground = findViewById;
        // Layer type 1 is LAYER_TYPE_SOFTWARE.
        findViewById.setLayerType(1, null);
        this.skittlesController = new SkittlesController();
        this.splitBackgroundDivider.setOnTouchListener(this.skittlesTouchListener);
        this.splitBackgroundLeft.setOnTouchListener(this.skittlesTouchListener);
        this.splitBackgroundRight.setOnTouchListener(this.skittlesTouchListener);
        this.skittlesMainBackground.setOnTouchListener(this.skittlesTouchListener);
        // Tablets get a transparent scrim; other devices get the tablet drawer shadow on the left
        // edge.
        if (com.evernote.util.TabletDetector.isTablet()) {
            this.drawerLayout.setScrimColor(0);
        } else {
            this.drawerLayout.setDrawerShadow(R.drawable.tablet_drawer_shadow, Gravity.LEFT);
        }
        // Only a fresh start routes the launch intent; a restored activity gets its fragments back
        // from the FragmentManager instead. An intent with no FRAGMENT_ID, read as 0, is not
        // routed.
        if (bundle == null && getIntent() != null) {
            int intExtra = getIntent().getIntExtra("FRAGMENT_ID", 0);
            LOG.debug("onCreate - fragmentId = " + intExtra, null);
            if (intExtra != 0) {
                handleFragmentAction(null, getIntent(), 0, null);
            }
            SnackbarUtils.postContextSnackbarDelayed(this, getAccount(), getRootView(), 0);
            OcrManager.getInstance().handleWidgetIntent(getIntent(), this);
        }
    }

    /**
     * Each fragment owns the 75 dialog ids starting at its getDialogId; a base of 1000, for
     * example, covers 1000 to 1074. The top fragment is tried, then the left pane, then the
     * drawer; the first whose range holds id decides, and if it returns null the base class builds
     * the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        EvernoteFragment evernoteFragment = this.mMainFragment;
        if (evernoteFragment != null && (id >= evernoteFragment.getDialogId() && id < evernoteFragment.getDialogId() + 75)) {
            Dialog dialog = this.mMainFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        } else {
            EvernoteFragment evernoteFragment2 = this.leftFragment;
            if (evernoteFragment2 != null && (id >= evernoteFragment2.getDialogId() && id < evernoteFragment2.getDialogId() + 75)) {
                Dialog dialog = this.leftFragment.onCreateDialog(id);
                if (dialog != null) {
                    return dialog;
                }
            } else {
                HomeDrawerFragment homeDrawerFragment2 = this.homeDrawerFragment;
                if (homeDrawerFragment2 != null && (id >= homeDrawerFragment2.getDialogId() && id < homeDrawerFragment2.getDialogId() + 75)) {
                    Dialog dialog = this.homeDrawerFragment.onCreateDialog(id);
                    if (dialog != null) {
                        return dialog;
                    }
                }
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Id 676 builds the skittles spotlight dialog. Other ids go to the top fragment first, then to
     * the first attached fragment whose 75-id range contains the id, then to the base class.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (id != 676) {
            Dialog buildDialog = getMainFragment().buildDialog(id);
            if (buildDialog != null) {
                return buildDialog;
            }
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof EvernoteFragment) {
                        BetterFragment betterFragment = (EvernoteFragment) fragment;
                        if ((id >= betterFragment.getDialogId() && id < betterFragment.getDialogId() + 75)) {
                            return betterFragment.buildDialog(id);
                        }
                    }
                }
            }
            return super.buildDialog(id);
        }
        SpotlightDialog spotlightDialog = new SpotlightDialog(this);
        spotlightDialog.setTitle(R.string.skittles_fle_new_note_title_tab);
        spotlightDialog.setTextRes(R.string.skittles_fle_new_note_body_tab);
        View anchorView = this.skittlesController.getAnchorView();
        // The spotlight targets the skittles anchor view and reuses its id.
        SpotlightView.SpotlightItem builder = new RectSpotlightView.RectTarget(this, anchorView, anchorView.getId());
        builder.setEnabled(true);
        spotlightDialog.addSpotlight(builder);
        // Dismissed by a tap anywhere but not by the back key.
        spotlightDialog.setClickAnyWhereToDismiss(true);
        spotlightDialog.setCancelable(false);
        return spotlightDialog;
    }

    /**
     * containerIds is recycled here and must not be read after this point.
     */
    @Override
    protected void onDestroy() {
        TypedArray typedArray = this.containerIds;
        if (typedArray != null) {
            typedArray.recycle();
        }
        super.onDestroy();
        SkittlesController skittlesManager = this.skittlesController;
        if (skittlesManager != null) {
            skittlesManager.onDestroy();
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        this.homeDrawerOpened = false;
        refreshToolbar();
    }

    /**
     * The offset is kept only while the drawer counts as opened.
     */
    @Override
    public void onDrawerSlide(View view, float offset) {
        if (!isDrawerOpened()) {
            return;
        }
        this.slideOffset = offset;
    }

    /**
     * Back runs through these steps in order, stopping at the first that handles it: tutorial note
     * list, expanded skittles, the open drawer, full screen, a running slide, top level, the top
     * fragment, a pop of the top container, and a back stack pop. Top level, at container 0 or
     * with a landscape message thread list beside container 1, finishes the activity unless a
     * message screen is on top.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LOG.debug("Handling key back...", null);
            if (TutorialManager.INSTANCE.isInTutorial()) {
                NoteListFragment noteListFragment = this.mainNoteListFragment;
                if (noteListFragment != null && noteListFragment.handleKeyEvent(keyCode, keyEvent)) {
                    return true;
                }
            }
            SkittlesController skittlesManager = this.skittlesController;
            if (skittlesManager != null && !skittlesManager.isCollapsed()) {
                this.skittlesController.collapse();
                return true;
            }
            boolean drawerOpen = this.drawerLayout.isDrawerOpen(this.drawerFragmentContainer);
            boolean isTopLevel = false;
            if (drawerOpen) {
                closeHomeDrawer();
                this.homeDrawerOpened = false;
                return true;
            }
            // In landscape, full screen is left through setLocked(false) unless a NewNoteFragment
            // consumes the key; in portrait the flag is only cleared and back handling goes on.
            if (this.fullScreen) {
                if (ContextExtensionsKt.isLandscape(this)) {
                    BetterFragment betterFragment = this.mMainFragment;
                    if (betterFragment instanceof NewNoteFragment && betterFragment.isAttachedToActivity()
                            && this.mMainFragment.handleKeyEvent(keyCode, keyEvent)) {
                        return true;
                    }
                    setLocked(false);
                    return true;
                }
                this.fullScreen = false;
            }
            // A back press during a slide is swallowed, not queued.
            if (this.sliding) {
                return true;
            }
            if (isDrawerOpened()) {
                LOG.debug("home drawer open in landscape, sliding left to close", null);
                closeHomeDrawer();
                this.homeDrawerOpened = false;
                refreshNavigationState();
                return true;
            }
            int containerNum = this.topContainerNum;
            if (containerNum != 0) {
                EvernoteFragment leftFragment;
                if (containerNum == 1 && (leftFragment = this.leftFragment) != null && leftFragment.isMessageThreadList()
                        && ContextExtensionsKt.isLandscape(this)) {
                    isTopLevel = true;
                }
            } else {
                isTopLevel = true;
            }
            if (isTopLevel) {
                EvernoteFragment evernoteFragment = this.mMainFragment;
                if (!(evernoteFragment instanceof MessageThreadListFragment) && !(evernoteFragment instanceof MessageThreadFragment)) {
                    LOG.debug("Is top level, finishing activity.", null);
                    finish();
                    return true;
                }
                // A message thread list or thread at top level returns to the task list instead of
                // closing the activity.
                slideFullRight(TaskNavigation.INSTANCE.taskListIntent(this));
                return true;
            }
            BetterFragment betterFragment2 = this.mMainFragment;
            if (betterFragment2 != null && betterFragment2.isAttachedToActivity() && this.mMainFragment.handleKeyEvent(keyCode, keyEvent)) {
                return true;
            }
            if (this.topContainerNum > 0) {
                slideRight(null);
                return true;
            }
            // After a back stack pop the drawer selection is reset to the note list, FRAGMENT_ID
            // 2100.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                popBackStackSafely();
                Intent intent = new Intent();
                intent.putExtra("FRAGMENT_ID", 2100);
                this.homeDrawerFragment.openFromIntent(intent, true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * New intents without FRAGMENT_ID, read as 0, are ignored, and nothing is routed once the
     * activity has exited.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.debug("onNewIntent()", null);
        if (intent == null) {
            LOG.debug("onNewIntent()::not handled", null);
            return;
        }
        if (intent.getIntExtra("FRAGMENT_ID", 0) == 0) {
            return;
        }
        LOG.debug("is this new?", null);
        if (!this.mbIsExited) {
            handleFragmentAction(null, intent, 0, null);
        }
    }

    /**
     * Non-home items go to the top fragment, the drawer and the left pane, in that order; a
     * fragment is asked only when the item is in its own toolbar menu, compared by identity, and
     * the first to handle it ends the search.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            EvernoteFragment[] evernoteFragmentArr = {this.mMainFragment, this.homeDrawerFragment, this.leftFragment};
            for (int i = 0; i < 3; i++) {
                EvernoteFragment evernoteFragment = evernoteFragmentArr[i];
                if (evernoteFragment != null) {
                    Toolbar toolbar = evernoteFragment.getToolbar();
                    boolean found = false;
                    if (toolbar != null) {
                        Menu menu = toolbar.getMenu();
                        if (menu != null) {
                            for (int j = 0; j < menu.size(); j++) {
                                if (menu.getItem(j) == menuItem) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (found && evernoteFragment.onOptionsItemSelected(menuItem)) {
                        return true;
                    }
                }
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * At most one prompt shows: showSpacesTooltip is tried only when showCollectPromptWithDelay
     * showed nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (showCollectPromptWithDelay()) {
            LOG.debug("onResume(): show Collect prompt", null);
        } else if (showSpacesTooltip()) {
            LOG.debug("onResume(): show Spaces tooltip", null);
        }
        if (ContextExtensionsKt.isLandscape(this)) {
            resetLandscapeLayout();
        } else {
            attachDrawerContainer();
        }
        updateDrawerSelection();
    }

    /**
     * These keys are read back in onCreate before super.onCreate; the drawer flag is taken from
     * the live drawer state, not from homeDrawerOpened.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("SS_TOP_CONTAINER_NUM", this.topContainerNum);
        bundle.putBoolean("SS_FULL_SCREEN", this.fullScreen);
        bundle.putBoolean("SS_DRAWER_OPENED", isDrawerOpened());
        super.onSaveInstanceState(bundle);
    }

    /**
     * Each start syncs the drawer selection with container 0 and closes the drawer; the skittles
     * refresh waits for the next message-loop turn.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.homeDrawerFragment != null) {
            updateDrawerSelection();
            closeHomeDrawer();
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Objects.requireNonNull(TabletMainActivity.this);
                    TabletMainActivity.this.refreshNavigationState();
                }
            });
        }
    }

    /**
     * popBackStackImmediate throws IllegalStateException once state is saved; that failure is
     * swallowed, leaving mMainFragment and the toolbar as they were.
     */
    protected void popBackStackSafely() {
        try {
            getSupportFragmentManager().popBackStackImmediate();
            this.mMainFragment = getFragmentAt(this.topContainerNum);
            refreshToolbar();
            refreshNavigationState();
        } catch (IllegalStateException unused) {
        }
    }

    /**
     * Shows skittles for the two visible panes unless in full screen. When none show, or in full
     * screen, the split backgrounds are hidden and the controller collapsed; when shown, the
     * tutorial prompt, if present, is refreshed.
     */
    protected void refreshNavigationState() {
        this.skittlesController.stopAnimation();
        this.skittlesController.updateVisibility(true, false);
        boolean shown;
        if (!this.fullScreen) {
            EvernoteFragment leftFragment = this.leftFragment;
            boolean hasBothPanes = leftFragment != null && this.mMainFragment != null;
            shown = this.skittlesController.show(this, hasBothPanes, leftFragment, this.mMainFragment,
                    this.leftSkittlesContainer, this.skittlesMainContainer);
        } else {
            shown = false;
        }
        if (!shown || this.fullScreen) {
            this.skittlesController.updateSplitLayout(false);
            this.skittlesController.collapse();
        }
        if (shown) {
            int promptDelay = SkittleTutorialPrompt.DEFAULT_DELAY;
            SkittleTutorialPrompt prompt = (SkittleTutorialPrompt) findViewById(R.id.skittle_tutorial_prompt);
            if (prompt != null) {
                prompt.refresh();
            }
        }
        if (this.leftFragment == null && !(this.mMainFragment instanceof NoteListFragment)) {
            Objects.requireNonNull(this.skittlesController);
        } else {
            Objects.requireNonNull(this.skittlesController);
        }
    }

    /**
     * Suppressed during a slide or an action mode; both slide finish paths call it again once
     * sliding is cleared.
     */
    @Override
    public void refreshToolbar() {
        if (!this.sliding && !isActionModeStarted()) {
            super.refreshToolbar();
        }
    }

    @Override
    public void refreshActionBar() {
        initToolbar();
        LOG.debug("refreshActionBar():" + this.leftFragment + " " + this.mMainFragment, null);
        invalidateOptionsMenu();
    }

    public void restoreDrawerIfOpened() {
        if (this.homeDrawerOpened) {
            openDrawer();
        }
    }

    /**
     * Clears any translation a slide left on the row and reattaches the drawer frame; both are
     * skipped until the drawer fragment exists.
     */
    protected void resetLandscapeLayout() {
        if (this.homeDrawerFragment != null) {
            this.landscapeContainers.setTranslationX(0.0f);
            attachDrawerContainer();
        }
    }

    /**
     * Moves the container parked in leftAnimationOutFrame, index top-2, back into parent just
     * before container top-1, with the given visibility; below top 2 there is none. The insert
     * index is one less than container top-1's, which puts it ahead of that container's divider
     * image. Example: in div0, c0, div1, div2, c2, c2 sits at 4, so c1 goes in at 3, giving div0,
     * c0, div1, c1, div2, c2. A LinearLayout parent gives it leftWeight.
     */
    protected void restoreLeftContainer(ViewGroup parent, int visibility) {
        if (this.topContainerNum < 2) {
            return;
        }
        this.leftAnimationOutFrame.setVisibility(View.GONE);
        View leftView = getContainerView(this.leftAnimationOutFrame, this.topContainerNum - 2);
        if (leftView != null) {
            int indexOfChild = parent.indexOfChild(getContainerView(parent, this.topContainerNum - 1));
            ViewUtils.removeFromParent(leftView);
            if (parent instanceof LinearLayout) {
                int index = 0;
                if (indexOfChild != 0) {
                    index = indexOfChild - 1;
                }
                parent.addView(leftView, index, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
                ((LinearLayout.LayoutParams) leftView.getLayoutParams()).weight = leftWeight;
            } else {
                int index = 0;
                if (indexOfChild != 0) {
                    index = indexOfChild - 1;
                }
                parent.addView(leftView, index, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            leftView.setVisibility(visibility);
        }
    }

    /**
     * Removes the top container from whichever parent holds it, landscape first, together with the
     * divider image just before it, then removes its fragment by tag and lowers topContainerNum,
     * even when no view was found. Example: children div0, c0, div1, c1 lose c1 at index 3, then
     * div1 at 2.
     */
    protected void removeTopContainer() {
        ViewGroup viewGroup = this.landscapeContainers;
        ViewGroup containerView = getContainerView(viewGroup, this.topContainerNum);
        if (containerView == null) {
            containerView = getContainerView(this.portraitContainers, this.topContainerNum);
            viewGroup = this.portraitContainers;
        }
        if (containerView != null) {
            int indexOfChild = viewGroup.indexOfChild(containerView);
            if (indexOfChild < viewGroup.getChildCount()) {
                viewGroup.removeViewAt(indexOfChild);
                if (indexOfChild > 0) {
                    viewGroup.removeViewAt(indexOfChild - 1);
                }
            }
        } else {
            LOG.error("Couldn't remove view, it wasn't in parent", null);
        }
        Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(getFragmentTag(this.topContainerNum));
        if (findFragmentByTag != null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(findFragmentByTag);
            beginTransaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        Logger2 logger2 = LOG;
        StringBuilder sb = new StringBuilder();
        sb.append("removeTopContainer(): mTopContainerNum ");
        sb.append(this.topContainerNum);
        sb.append(" -> ");
        sb.append(this.topContainerNum - 1);
        sb.append(" ");
        // The log includes the last five stack frames to show which caller popped.
        sb.append(ErrorReporter.getStackTraceString(5));
        logger2.debug(sb.toString(), null);
        this.topContainerNum--;
    }

    /**
     * Replaces the top container's fragment under the same tag so getFragmentAt still finds the
     * top. keepBackStack false first queues a pop of the latest back stack entry; addToBackStack
     * records the replace so a back stack pop can undo it. mMainFragment is set before
     * executePendingTransactions runs everything queued.
     */
    protected void replaceMainFragment(EvernoteFragment evernoteFragment, boolean keepBackStack, boolean addToBackStack) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        if (keepBackStack) {
            beginTransaction.replace(getContainerResId(this.topContainerNum), evernoteFragment, getFragmentTag(this.topContainerNum));
        } else {
            supportFragmentManager.popBackStack();
            beginTransaction.replace(getContainerResId(this.topContainerNum), evernoteFragment, getFragmentTag(this.topContainerNum));
        }
        if (addToBackStack) {
            beginTransaction.addToBackStack("");
        }
        beginTransaction.commitAllowingStateLoss();
        this.mMainFragment = evernoteFragment;
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    /**
     * The left pane decides when there is one, else the top fragment, else the base class.
     */
    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        EvernoteFragment leftFragment = this.leftFragment;
        if (leftFragment != null) {
            return leftFragment.shouldToolbarCastShadow();
        }
        EvernoteFragment mainFragment = this.mMainFragment;
        if (mainFragment != null) {
            return mainFragment.shouldToolbarCastShadow();
        }
        return super.shouldToolbarCastShadow();
    }

    /**
     * Points the drawer selection at container 0's effective intent. For a note list, FRAGMENT_ID
     * 2100 and its filter type are written into that intent first. No intent, or no fragment in
     * container 0, leaves the drawer as it is.
     */
    protected void updateDrawerSelection() {
        EvernoteFragment fragmentAt = getFragmentAt(0);
        Intent intent;
        if (fragmentAt != null) {
            if (fragmentAt instanceof NoteListFragment) {
                intent = fragmentAt.getEffectiveIntent();
                NoteFilter noteFilter = ((NoteListFragment) fragmentAt).getNoteFilter();
                if (intent != null) {
                    intent.putExtra("FRAGMENT_ID", 2100);
                    if (noteFilter != null) {
                        intent.putExtra("FILTER_BY", noteFilter.getType());
                    }
                }
            } else {
                intent = fragmentAt.getEffectiveIntent();
            }
        } else {
            intent = null;
        }
        if (intent != null) {
            this.homeDrawerFragment.openFromIntent(intent, true);
        }
    }

    /**
     * The local flag mirrors the base class right after the action mode changes, including when it
     * is cleared.
     */
    @Override
    public void setActionMode(ActionMode actionMode) {
        super.setActionMode(actionMode);
        this.actionModeActive = super.isActionModeStarted();
    }

    /**
     * Caches the container parents, creates stableDrawerContainer with the stable drawer id so
     * initHomeFragment can add HomeDrawerFragment to it, and builds the container layout for the
     * current orientation from topContainerNum.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.toolbarFakeBitmapHolder = (ViewGroup) findViewById(R.id.toolbar_fake_bitmap_holder);
        this.landscapeContainers = (LinearLayout) findViewById(R.id.landscape_fragment_containers);
        this.portraitContainers = (FrameLayout) findViewById(R.id.portrait_fragment_containers);
        this.leftAnimationOutFrame = (FrameLayout) findViewById(R.id.left_animation_out_frame);
        this.fullDrawerFragment = (FrameLayout) findViewById(R.id.full_drawer_fragment);
        this.drawerFragContainer = (FrameLayout) findViewById(R.id.drawer_frag_container);
        FrameLayout frameLayout = new FrameLayout(this);
        this.stableDrawerContainer = frameLayout;
        frameLayout.setId(R.id.stable_drawer_container);
        this.fullDrawerFragment.addView(this.stableDrawerContainer, -1, -1);
        if (ContextExtensionsKt.isLandscape(this)) {
            setupLayoutForLandscape();
        } else {
            setupLayoutForPortrait();
        }
    }

    /**
     * Entering full screen from anything but a note list clears the main list's selection. The
     * container under the top is hidden or shown to match, then the flag is stored and the toolbar
     * and skittles refreshed.
     */
    @Override
    @UiThread
    public void setLocked(boolean fullScreen) {
        if (fullScreen && !(this.mMainFragment instanceof NoteListFragment)) {
            NoteListFragment noteListFragment = this.mainNoteListFragment;
            if (noteListFragment != null) {
                noteListFragment.clearSelection();
            }
        }
        int containerNum = this.topContainerNum;
        if (containerNum > 0) {
            View containerView = getContainerView(this.activeContainers, containerNum - 1);
            if (containerView != null) {
                containerView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
            }
        }
        LOG.log(5, new StringBuilder().append("setFullScreenMode(): ").append(fullScreen).append(" ").toString(), null);
        this.fullScreen = fullScreen;
        refreshToolbar();
        refreshNavigationState();
    }

    /**
     * With top above 0, entering full screen leaves only the container holding the given fragment
     * visible, and leaving it sets every container from 0 to the top visible. At top 0 only the
     * flag and the refreshes change.
     */
    public void setFragmentFullScreen(EvernoteFragment evernoteFragment, boolean fullScreen) {
        if (this.topContainerNum > 0) {
            for (int i = 0; i <= this.topContainerNum; i++) {
                ViewGroup containerView = getContainerView(this.activeContainers, i);
                if (containerView != null) {
                    if (!fullScreen) {
                        containerView.setVisibility(View.VISIBLE);
                    } else {
                        containerView.setVisibility(getFragmentAt(i) == evernoteFragment ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
        LOG.log(5, new StringBuilder().append("setFragmentToFullScreenMode(): ").append(fullScreen).append(" ").toString(), null);
        this.fullScreen = fullScreen;
        refreshToolbar();
        refreshNavigationState();
    }

    @Override
    public String getGAName() {
        return "TabletMainActivity";
    }

    @Override
    public String getTitleText() {
        return null;
    }

    /**
     * The title view is inflated once the account is valid, with the alternate logo for China
     * accounts. It is returned only in landscape outside full screen, when there is no left pane
     * or a slide is running at top 1; for example landscape at top 0 gets it, and top 2 with a
     * left pane gets null.
     */
    @Override
    @Deprecated
    @SuppressLint("InflateParams")
    public View getTitleCustomView() {
        if (this.titleCustomView == null && getAccount().isValid()) {
            this.titleCustomView = getLayoutInflater().inflate(R.layout.en_title_layout, null, false);
            if (getAccount().getInfo().isChinaAccount()) {
                ((ImageView) this.titleCustomView.findViewById(R.id.main_icon)).setImageResource(R.drawable.en_ab_logo_text_yxbj);
            }
        }
        if (!ContextExtensionsKt.isLandscape(this) || this.fullScreen || (this.leftFragment != null && (!this.sliding || this.topContainerNum != 1))) {
            return null;
        }
        return this.titleCustomView;
    }

    @Override
    @Deprecated
    public View getHomeCustomView() {
        return null;
    }

    /**
     * The drawer fragment's toolbar when it has one, else the activity's own.
     */
    @Override
    protected Toolbar getMainToolbar() {
        Toolbar toolbar = null;
        HomeDrawerFragment homeDrawerFragment = this.homeDrawerFragment;
        if (homeDrawerFragment != null) {
            toolbar = homeDrawerFragment.getToolbar();
        }
        return toolbar == null ? this.mToolbar : toolbar;
    }

    public boolean isFullScreen() {
        return this.fullScreen;
    }

    /** Enters or leaves full screen: the note's container alone, without the lists beside it. */
    public void setFullScreen(boolean fullScreen) {
        setLocked(fullScreen);
    }

    /** Two panes at the top level: the list on the left, its detail on the right. */
    public boolean isTopLevelLandscape() {
        return this.topContainerNum == 1 && ContextExtensionsKt.isLandscape(this);
    }

    /** The toolbar the activity shows now: the drawer's, else its own. */
    public Toolbar getActiveToolbar() {
        return getMainToolbar();
    }

    public void refreshActiveToolbar(Toolbar toolbar) {
        refreshToolbar();
    }

    /**
     * Container 0's fragment owns the home toolbar; the base class supplies it only when that
     * container is empty.
     */
    @Override
    public Toolbar getHomeToolbar() {
        EvernoteFragment fragmentAt = getFragmentAt(0);
        if (fragmentAt != null) {
            return fragmentAt.getToolbar();
        }
        return super.getHomeToolbar();
    }

    @Override
    public void invalidateOptionsMenu() {
    }

    @Override
    public boolean isShared() {
        return this.fullScreen;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Only the fragment the controller is attached to gets it; any other fragment gets null.
     */
    @Override
    public Skittle getSkittle(EvernoteFragment evernoteFragment) {
        if (evernoteFragment != null && this.skittlesController.getFragment() == evernoteFragment) {
            return this.skittlesController;
        }
        return null;
    }

    /**
     * The top fragment comes first, added even when null, then the left pane if any.
     */
    @Override
    public List<EvernoteFragment> getVisibleFragments() {
        ArrayList<EvernoteFragment> arrayList = new ArrayList<>(2);
        arrayList.add(this.mMainFragment);
        EvernoteFragment evernoteFragment = this.leftFragment;
        if (evernoteFragment != null) {
            arrayList.add(evernoteFragment);
        }
        return arrayList;
    }

    /**
     * A fresh start adds HomeDrawerFragment to stableDrawerContainer and a NoteListFragment with
     * the task list intent to container 0 as the top, in one transaction run at once. A restore
     * finds the drawer by tag and walks containers 0 to top: the top's fragment becomes
     * mMainFragment and, in landscape only, the one below becomes leftFragment.
     */
    @Override
    protected void initHomeFragment(Bundle bundle) {
        boolean isLandscape = ContextExtensionsKt.isLandscape(this);
        int i = 0;
        if (bundle == null) {
            this.homeDrawerFragment = new HomeDrawerFragment();
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.stable_drawer_container, this.homeDrawerFragment, "EVERNOTE_HOME_FRAGMENT");
            this.mainNoteListFragment = new NoteListFragment();
            this.mainNoteListFragment.setOverrideIntentAndCheck(TaskNavigation.INSTANCE.taskListIntent(this));
            this.mMainFragment = this.mainNoteListFragment;
            beginTransaction.add(getContainerResId(0), this.mainNoteListFragment, getFragmentTag(0));
            beginTransaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            this.homeDrawerFragment = (HomeDrawerFragment) getSupportFragmentManager().findFragmentByTag("EVERNOTE_HOME_FRAGMENT");
            for (; i <= this.topContainerNum; i++) {
                EvernoteFragment fragment = getFragmentAt(i);
                int top = this.topContainerNum;
                if (i == top) {
                    this.mMainFragment = fragment;
                } else if (isLandscape && i == top - 1) {
                    this.leftFragment = fragment;
                }
            }
        }
    }

    /**
     * Routes a navigation request. It closes the drawer unless KEEP_DRAWER_OPEN_EXTRA is set and
     * leaves full screen unless a CeNoteFragment opens NotebookPickerActivity. Unless
     * FROM_ENGINE_HELPER_EXTRA is set, requests from sliding fragments or during a slide are
     * dropped. A finish action pops or blanks the top; other intents are handled in place or
     * passed to another activity; main, shortcut and note list action intents rebuild the panes by
     * container count.
     */
    @Override
    public void handleFragmentAction(@Nullable Fragment fragment, Intent intent, int requestCode, Bundle bundle) {
        Logger2 logger2 = LOG;
        logger2.debug(new StringBuilder().append("handleFragmentAction() : ").append(fragment)
                .append(", ").append(intent).append(", ").append(requestCode).append(", action = ").append(intent != null ? intent.getAction() : null).toString(), null);
        if (!intent.getBooleanExtra("KEEP_DRAWER_OPEN_EXTRA", false)) {
            closeHomeDrawer();
        }
        boolean exitedFullScreen;
        if (this.fullScreen && (!(fragment instanceof CeNoteFragment) || !NotebookPickerActivity.class.equals(getIntentClass(intent)))) {
            setLocked(false);
            exitedFullScreen = true;
        } else {
            exitedFullScreen = false;
        }
        boolean booleanExtra = intent.getBooleanExtra("FROM_ENGINE_HELPER_EXTRA", false);
        if (!booleanExtra && fragment != null && (fragment == this.slidingOutFragment || fragment == this.slidingInFragment)) {
            logger2.warn("handleFragmentAction(): Ignore handleFragmentAction since the current fragment is pending", null);
            return;
        }
        if (!booleanExtra && this.sliding) {
            logger2.warn("handleFragmentAction(): Ignore handleFragmentAction since currently sliding", null);
            return;
        }
        logger2.warn(new StringBuilder("handleFragmentAction(): mTopContainerNum ").append(this.topContainerNum).toString(), null);
        try {
            // A finish at landscape top 1 blanks the right pane, or lets the left note list
            // restore itself when this call just left full screen; at a higher top or in portrait
            // the top container is popped; at top 0 or with the drawer open a back stack entry is
            // popped if there is one.
            if ("ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
                logger2.info("Finish intent received", null);
                if (this.topContainerNum > 0 && !isDrawerOpened()) {
                    if (this.topContainerNum == 1 && ContextExtensionsKt.isLandscape(this)) {
                        if (exitedFullScreen) {
                            EvernoteFragment leftFragment = this.leftFragment;
                            if (leftFragment instanceof NoteListFragment) {
                                ((NoteListFragment) leftFragment).restoreFromFullScreen();
                                return;
                            }
                        }
                        EvernoteFragment blankPlaceholderFragment = new BlankPlaceholderFragment();
                        Intent emptyIntent = new Intent();
                        replaceMainFragment(blankPlaceholderFragment, true, false);
                        blankPlaceholderFragment.setOverrideIntentAndCheck(emptyIntent);
                        refreshToolbar();
                        refreshNavigationState();
                    } else {
                        slideRight(null);
                    }
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    popBackStackSafely();
                }
            } else if (!isMainIntent(fragment, intent) && !isShortcutIntent(fragment, intent) && !isNoteListAction(intent.getAction())) {
                boolean handleInThisActivity;
                // Handled here only with a component that names a note list, note view, message
                // thread or WorkspaceDetailActivity; any other intent starts an activity.
                if (intent.getComponent() == null || !isNoteListIntent(intent) && !isNoteViewIntent(intent)
                        && !isMessageThreadIntent(intent) && getIntentClass(intent) != WorkspaceDetailActivity.class) {
                    handleInThisActivity = false;
                } else {
                    handleInThisActivity = true;
                }
                logger2.debug("handleInThisActivity? " + handleInThisActivity, null);
                if (handleInThisActivity) {
                    Class intentClass = getIntentClass(intent);
                    if (isNoteListIntent(intent)) {
                        logger2.debug("isForNoteListFragment is true", null);
                        intent.getAction();
                        // FILTER_BY is read with 8 as default. 8, 0 and 7 go to handleNewIntent in
                        // the top container; any other filter is given straight to a top note
                        // list, or otherwise placed by container count below.
                        int intExtra = intent.getIntExtra("FILTER_BY", 8);
                        if (intExtra != 8 && intExtra != 0) {
                            if (intExtra == 7) {
                                logger2.debug("all business notes", null);
                                handleNewIntent(intent, false);
                            } else if (this.mMainFragment instanceof NoteListFragment) {
                                logger2.debug("main is note list, give intent directly to note list fragment", null);
                                this.mMainFragment.setOverrideIntentAndCheck(intent);
                            } else {
                                logger2.debug("main is note list, give intent directly to note list fragment", null);
                                // Above top 1, with a non-zero thread id and a top that is not a
                                // MessageThreadFragment, the top is replaced in place.
                                if (this.topContainerNum > 1 && !(this.mMainFragment instanceof MessageThreadFragment)
                                        && intent.getLongExtra("ExtraThreadId", 0L) != 0L) {
                                    EvernoteFragment newFragment = createFragment(getFragmentClassName(intent, false), intent);
                                    newFragment.setArguments(intent.getExtras());
                                    replaceMainFragment(newFragment, true, false);
                                    newFragment.setOverrideIntentAndCheck(intent);
                                    refreshToolbar();
                                    refreshNavigationState();
                                } else if (this.topContainerNum == 1) {
                                    EvernoteFragment newFragment = createFragment(getFragmentClassName(intent, false), intent);
                                    if (!(newFragment instanceof NoteListFragment)
                                            && !(newFragment instanceof SharedWithMeFragment)
                                            && !(newFragment instanceof TagsListFragment)
                                            && !(newFragment instanceof NotebookFragment)) {
                                        slideRight(intent);
                                    } else {
                                        newFragment.setArguments(intent.getExtras());
                                        replaceMainFragment(newFragment, true, false);
                                        newFragment.setOverrideIntentAndCheck(intent);
                                        refreshToolbar();
                                        refreshNavigationState();
                                    }
                                } else {
                                    // At top 0, or above top 1 when the thread case does not
                                    // apply, the fragment is pushed as a new container.
                                    pushFragmentForIntent(intent);
                                }
                            }
                        } else {
                            logger2.debug("all notes or all personal notes", null);
                            handleNewIntent(intent, false);
                        }
                    } else if (isNoteViewIntent(intent)) {
                        logger2.debug("isForNoteView", null);
                        // The fragment for a note is NoteViewFragment for contact content,
                        // BlankPlaceholderFragment when the GUID int extra is -1, and
                        // NewNoteFragment otherwise. It is pushed by slideLeft unless the top
                        // already shows a note or placeholder; then the top is saved and swapped
                        // in place, and a placeholder request over a placeholder changes nothing.
                        if (TaskNavigation.INSTANCE.isCeAccount()) {
                            logger2.debug("common editor", null);
                            boolean isContact = ContentClass.CONTACT.equals(ContentClass.fromIntent(intent));
                            EvernoteFragment mainFragment = this.mMainFragment;
                            if (!(mainFragment instanceof NewNoteFragment)
                                    && !(mainFragment instanceof NoteViewFragment)
                                    && !(mainFragment instanceof BlankPlaceholderFragment)) {
                                slideLeft(isContact ? NoteViewFragment.newInstance(intent)
                                        : intent.getExtras().getInt("GUID") == -1 ? new BlankPlaceholderFragment()
                                        : NewNoteFragment.newInstance(intent, getAccount(), ContentClass.fromIntent(intent)), intent);
                            } else {
                                logger2.debug("main fragment is new note fragment", null);
                                prepareFragmentForRemoval(this.mMainFragment);
                                boolean replace;
                                if (isContact) {
                                    logger2.debug("biz card", null);
                                    this.mMainFragment = NoteViewFragment.newInstance(intent);
                                    replace = true;
                                } else if (intent.getExtras().getInt("GUID") == -1) {
                                    if (this.mMainFragment instanceof BlankPlaceholderFragment) {
                                        replace = false;
                                    } else {
                                        this.mMainFragment = new BlankPlaceholderFragment();
                                        replace = true;
                                    }
                                } else {
                                    logger2.debug("regular note", null);
                                    this.mMainFragment = NewNoteFragment.newInstance(intent, getAccount(), ContentClass.fromIntent(intent));
                                    replace = true;
                                }
                                if (replace) {
                                    replaceMainFragment(this.mMainFragment, true, false);
                                }
                            }
                        } else {
                            // Otherwise a placeholder is swapped for a note view, an open note
                            // view takes the new intent, and anything else pushes a note view.
                            EvernoteFragment mainFragment = this.mMainFragment;
                            if (mainFragment instanceof BlankPlaceholderFragment) {
                                NoteViewFragment noteViewFragment = NoteViewFragment.newInstance(intent);
                                replaceMainFragment(noteViewFragment, true, false);
                                noteViewFragment.setOverrideIntentAndCheck(intent);
                                refreshToolbar();
                                refreshNavigationState();
                            } else if (mainFragment instanceof NoteViewFragment) {
                                mainFragment.setOverrideIntentAndCheck(intent);
                            } else {
                                slideLeft(NoteViewFragment.newInstance(intent), intent);
                            }
                        }
                    } else if (isMessageThreadIntent(intent)) {
                        // An open thread takes the intent, a placeholder is replaced in place, and
                        // anything else pushes a thread fragment.
                        EvernoteFragment mainFragment = this.mMainFragment;
                        if (mainFragment instanceof MessageThreadFragment) {
                            mainFragment.setOverrideIntentAndCheck(intent);
                        } else if (mainFragment instanceof BlankPlaceholderFragment) {
                            EvernoteFragment newFragment = createFragment(getFragmentClassName(intent, false), intent);
                            newFragment.setArguments(intent.getExtras());
                            replaceMainFragment(newFragment, true, false);
                            newFragment.setOverrideIntentAndCheck(intent);
                            refreshToolbar();
                            refreshNavigationState();
                        } else {
                            pushFragmentForIntent(intent);
                        }
                    } else if (getIntentClass(intent) == WorkspaceDetailActivity.class) {
                        EvernoteFragment mainFragment = this.mMainFragment;
                        if (mainFragment instanceof WorkspacePagerFragment) {
                            mainFragment.setOverrideIntentAndCheck(intent);
                        } else {
                            WorkspacePagerFragment workspacePagerFragment = new WorkspacePagerFragment();
                            WorkspacePagerFragment.setIntent(workspacePagerFragment, intent);
                            slideLeft(workspacePagerFragment, intent);
                        }
                    } else if (intentClass == getClass()) {
                        logger2.debug("class of intent is tablet main", null);
                        String fragmentClassName = getFragmentClassName(intent, false);
                        if (fragmentClassName == null) {
                            return;
                        }
                        logger2.debug("Fragment targetClassName = " + fragmentClassName, null);
                        if (this.mMainFragment != null) {
                            if (this.leftFragment != null) {
                                logger2.debug("slide right", null);
                                slideRight(intent);
                            } else {
                                handleNewIntent(intent, false);
                            }
                        }
                    }
                } else if (fragment != null) {
                    // Started from the fragment when there is one, so its result goes back to that
                    // fragment.
                    startActivityFromFragment(fragment, intent, requestCode, bundle);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            } else {
                String action = intent.getAction();
                dismissActionMode();
                // A thread request is served by an open thread list, or by the thread list on the
                // left of an open thread, selecting ExtraOutboundThreadId when present, else
                // ExtraThreadId; an open thread without a list beside it takes the intent itself.
                if ("com.obnevio.action.VIEW_MESSAGE_THREAD".equals(action)) {
                    logger2.debug("came from notification banners (mostly) and also from shortcut for work chat", null);
                    EvernoteFragment mainFragment = this.mMainFragment;
                    if (mainFragment instanceof MessageThreadListFragment) {
                        logger2.debug("occurs when you already have a message thread list open, just launch the thread from thread list", null);
                        MessageThreadListFragment messageThreadListFragment = (MessageThreadListFragment) this.mMainFragment;
                        if (intent.hasExtra("ExtraOutboundThreadId")) {
                            messageThreadListFragment.selectThread(intent.getLongExtra("ExtraOutboundThreadId", 0L));
                        } else {
                            messageThreadListFragment.selectThread(intent.getLongExtra("ExtraThreadId", 0L));
                        }
                    } else if (mainFragment instanceof MessageThreadFragment) {
                        logger2.debug("occurs when you have a message thread page open, then we can simply reuse that page.", null);
                        EvernoteFragment leftFragment = this.leftFragment;
                        if (leftFragment instanceof MessageThreadListFragment) {
                            MessageThreadListFragment messageThreadListFragment2 = (MessageThreadListFragment) leftFragment;
                            if (intent.hasExtra("ExtraOutboundThreadId")) {
                                messageThreadListFragment2.selectThread(intent.getLongExtra("ExtraOutboundThreadId", 0L));
                            } else {
                                messageThreadListFragment2.selectThread(intent.getLongExtra("ExtraThreadId", 0L));
                            }
                        } else {
                            this.mMainFragment.setOverrideIntentAndCheck(intent);
                        }
                    } else {
                        // Otherwise a thread list intent carrying the thread id to auto-select is
                        // built and shown: replaced in place at top 0, through slideRight at top
                        // 1, or after popping everything at a higher top.
                        Intent threadListIntent = new Intent();
                        threadListIntent.putExtra("FRAGMENT_ID", 3750);
                        if (intent.hasExtra("ExtraOutboundThreadId")) {
                            threadListIntent.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", intent.getLongExtra("ExtraOutboundThreadId", 0L));
                        } else {
                            threadListIntent.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", intent.getLongExtra("ExtraThreadId", 0L));
                        }
                        this.homeDrawerFragment.openFromIntent(threadListIntent, true);
                        int containerNum = this.topContainerNum;
                        if (containerNum == 0) {
                            handleNewIntent(threadListIntent, false);
                        } else if (containerNum == 1) {
                            slideRight(threadListIntent);
                        } else {
                            slideFullRight(threadListIntent);
                        }
                    }
                } else {
                    // At top 0 the top is replaced in place. At top 1, unless switching account
                    // from the drawer, a list-type fragment in landscape becomes the new container
                    // 0 and left pane with a placeholder on the right; a CeNoteFragment or any
                    // other fragment goes through slideRight, and EverHubFragment through
                    // slideFullRight. A higher top, or an account switch at top 1, pops everything
                    // first.
                    int containerNum = this.topContainerNum;
                    if (containerNum == 0) {
                        logger2.debug("top container number is zero.", null);
                        handleNewIntent(intent, false);
                    } else if (containerNum == 1 && !intent.getBooleanExtra("IS_SWITCHING_ACCOUNT_FROM_DRAWER", false)) {
                        logger2.debug("top container number is 1 but home drawer is open. open correct list and default item", null);
                        EvernoteFragment newFragment = createFragment(getFragmentClassName(intent, false), intent);
                        if (ContextExtensionsKt.isLandscape(this) && (newFragment instanceof NoteListFragment
                                || newFragment instanceof SharedWithMeFragment || newFragment instanceof TagsListFragment
                                || newFragment instanceof NotebookFragment
                                || newFragment instanceof MessageThreadListFragment)) {
                            newFragment.setArguments(intent.getExtras());
                            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                            // Container 0's list is replaced on the back stack and set as
                            // leftFragment directly, as no slide runs on this path.
                            beginTransaction.replace(getContainerResId(0), newFragment, getFragmentTag(0));
                            beginTransaction.addToBackStack("");
                            beginTransaction.commitAllowingStateLoss();
                            this.leftFragment = newFragment;
                            getSupportFragmentManager().executePendingTransactions();
                            newFragment.setOverrideIntentAndCheck(intent);
                            refreshToolbar();
                            refreshNavigationState();
                            EvernoteFragment blankPlaceholderFragment = new BlankPlaceholderFragment();
                            Intent emptyIntent = new Intent();
                            replaceMainFragment(blankPlaceholderFragment, true, false);
                            blankPlaceholderFragment.setOverrideIntentAndCheck(emptyIntent);
                            refreshToolbar();
                            refreshNavigationState();
                            newFragment.onPullRefreshChanged(true);
                        } else if (newFragment instanceof CeNoteFragment) {
                            newFragment.setArguments(intent.getExtras());
                            slideRight(intent);
                        } else if (newFragment instanceof EverHubFragment) {
                            slideFullRight(intent);
                        } else {
                            logger2.debug("top container number is 1 and home drawer is closed. slideRight", null);
                            slideRight(intent);
                        }
                    } else {
                        logger2.debug("top container number is greater than 1. slideFullRight", null);
                        slideFullRight(intent);
                    }
                    autoOpenFromIntent(intent);
                }
            }
        } catch (Exception e) {
            // A failure anywhere in routing is logged and swallowed, leaving the panes in whatever
            // state they had reached.
            LOG.error("Couldn't handling intent", e);
        }
    }

    /**
     * Starts a search in the nearest note list, from the top container down. Without one it opens
     * SearchActivity with FLAG_ACTIVITY_CLEAR_TOP. Returns false, so the
     * system search UI does not open as well.
     */
    @Override
    public boolean onSearchRequested() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        for (int i = this.topContainerNum; i >= 0; i--) {
            Fragment findFragmentByTag = supportFragmentManager.findFragmentByTag(getFragmentTag(i));
            if (findFragmentByTag instanceof NoteListFragment) {
                ((NoteListFragment) findFragmentByTag).startSearch();
                return false;
            }
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, SearchActivity.class);
        intent.putExtra("SEARCH_CONTEXT", -1);
        startActivity(intent);
        return false;
    }

    /**
     * The main note list gets every sync intent, then each other fragment in containers 0 to top,
     * skipping that list and mMainFragment. Returns false.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        super.handleSyncEvent(context, intent);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        NoteListFragment noteListFragment = this.mainNoteListFragment;
        if (noteListFragment != null) {
            noteListFragment.handleExternalIntent(context, intent);
        }
        for (int i = 0; i < this.topContainerNum + 1; i++) {
            Fragment findFragmentByTag = supportFragmentManager.findFragmentByTag(getFragmentTag(i));
            if (!(findFragmentByTag == this.mainNoteListFragment || findFragmentByTag == this.mMainFragment || !(findFragmentByTag instanceof EvernoteFragment))) {
                ((EvernoteFragment) findFragmentByTag).handleExternalIntent(context, intent);
            }
        }
        return false;
    }

    public int getTopContainerNum() {
        return this.topContainerNum;
    }

    /**
     * Tags are built from the container index, so container 2's fragment gets the tag ending in _2
     * and getFragmentAt(2) finds it.
     */
    protected static String getFragmentTag(int containerNum) {
        return String.format("EVERNOTE_FRAGMENT_%d", Integer.valueOf(containerNum));
    }

    /**
     * Each container index needs an entry in the tablet container id array.
     */
    @IdRes
    protected int getContainerResId(int containerNum) {
        return this.containerIds.getResourceId(containerNum, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_main_activity;
    }

    @Override
    protected Toolbar getToolbarFor(EvernoteFragment evernoteFragment) {
        return getHomeToolbar();
    }

    /**
     * DriveHelper sees every result first; request codes 401, 404 and 1001 also go to OcrManager
     * before the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);
        DriveHelper.onActivityResult2(requestCode, resultCode, intent);
        if (requestCode == 401 || requestCode == 404 || requestCode == 1001) {
            OcrManager.getInstance().onActivityResult(this, null, requestCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns null without a drawer or after exit. The drawer steps act, and call complete, only
     * when the drawer is in the state the step changes; the skittles tip shows dialog 676 from
     * buildDialog and completes at once.
     */
    @Override
    public Tutorial.StepAction loadTutorialStep(Tutorial.TutorialStep tutorialStep, Bundle bundle) {
        if (this.drawerLayout == null || this.mbIsExited) {
            LOG.error("Couldn't load tutorial step", null);
            return null;
        }
        switch (tutorialStep) {
            case OPEN_DRAWER:
                return new Tutorial.StepAction(tutorialStep, null, null) {
                    @Override
                    public void execute() {
                        if (!TabletMainActivity.this.mbIsExited && !TabletMainActivity.this.isDrawerOpened()) {
                            Tracker2.trackEvent("tour", "Milestone", "drawerOpened", 0L);
                            TabletMainActivity.this.openDrawer();
                            TabletMainActivity.this.homeDrawerOpened = true;
                            complete();
                        }
                    }
                };
            case CLOSE_DRAWER:
                return new Tutorial.StepAction(tutorialStep, null, null) {
                    @Override
                    public void execute() {
                        if (!TabletMainActivity.this.mbIsExited && TabletMainActivity.this.isDrawerOpened()) {
                            TabletMainActivity.this.closeHomeDrawer();
                            TabletMainActivity.this.homeDrawerOpened = false;
                            Tracker2.trackEvent("tour", "Milestone", "drawerClosed", 0L);
                            complete();
                        }
                    }
                };
            case SHOW_SKITTLES_TABLET_TIP:
                return new Tutorial.StepAction(tutorialStep) {
                    @Override
                    public void execute() {
                        TabletMainActivity.this.betterShowDialog(676);
                        complete();
                    }
                };
            default:
                return super.loadTutorialStep(tutorialStep, bundle);
        }
    }
}
