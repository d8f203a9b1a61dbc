/*
 * Hosts a main fragment beside a left-hand navigation drawer that holds a HomeDrawerFragment, and
 * ties both to tutorial steps, tip prompts, account changes and sync broadcasts. onCreate finds
 * the drawer and containers, locks the drawer closed, then adds or recovers the home fragment by
 * tag. On a fresh start it also replays a preserved intent, and it registers the receivers that
 * onPause, onStop and onDestroy later undo. Drawer open and close callbacks push DrawerState
 * values into a serialized subject and start or dismiss the account-switch tip, while action modes
 * lock the drawer. mMainFragment is re-read by tag on each back stack change, and the collect
 * prompt and spaces tooltip live in fields so a second one is not shown while one is up.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.help.TutorialShownTracker;
import com.evernote.messages.EvernoteGCM;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToolbarUtils;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyManager;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketBadgeBean;
import app.animation.FragmentTransitionUtils;
import android.utils.ThemeUtilsKt;
import eventbus.BadgeNotifier;
import logging.Logger2;
import androidx.core.content.ContextCompat;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public abstract class DrawerAbstractActivity extends EvernoteFragmentActivity implements Tutorial.TutorialHandler, DrawerLayout.DrawerListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Found in onCreate; most methods use it without a null check, so they must only run after
     * onCreate (isDrawerEnabled and loadTutorialStep are the exceptions that check).
     */
    protected DrawerLayout drawerLayout;
    /**
     * Read by getFocusedEvernoteFragment; onDrawerSlide here does not write it, so any value other
     * than 0 comes from whoever sets this public field.
     */
    public float slideOffset = 0;

    /**
     * The drawer view passed to openDrawer, closeDrawer and isDrawerOpen, and the container that
     * homeDrawerFragment is added into.
     */
    protected FrameLayout drawerFragmentContainer;
    /**
     * Created on a fresh onCreate or looked up by the "EVERNOTE_HOME_FRAGMENT" tag after a
     * restore; getHomeToolbar and the SSO receiver use it without a null check.
     */
    public HomeDrawerFragment homeDrawerFragment;
    public FrameLayout fragmentContainer;

    /**
     * Exists only between onStart, which creates it, and onStop, which disposes and nulls it.
     */
    private io.reactivex.disposables.CompositeDisposable disposable;

    /**
     * Set when the SWITCH_ACCOUNTS_TIP step shows its prompt; cleared by TipListener when the
     * prompt hides and by onDrawerClosed, which also dismisses it.
     */
    protected MaterialTapTargetPrompt accountSwitchTip;

    /**
     * Created in onCreate as a serialized PublishSubject, fed OPENED or CLOSED by the drawer
     * callbacks, and completed in onDestroy; a subscriber sees only events emitted after it
     * subscribes.
     */
    protected io.reactivex.subjects.Subject<DrawerState> stateSubject;

    protected static final Logger2 LOG = Logger2.getLogger(DrawerAbstractActivity.class);
    public enum DrawerState {
        OPENED,
        CLOSED,
    }

    /**
     * Registered with LocalBroadcastManager at most once, because registerSsoReceiver checks for
     * null, and unregistered in onDestroy.
     */
    private BroadcastReceiver ssoStateReceiver;

    /**
     * Registered in onResume and unregistered in onPause; onCreate assigns it, so it is non-null
     * by the time either runs.
     */
    private
    @Nullable
    BroadcastReceiver pauseReceiver;

    /**
     * A new instance is made on every onCreate.
     */
    protected FragmentTransitionUtils stateHolder;

    /**
     * Shown while the privacy prompt still needs to be shown; tapping it asks PrivacyManager to
     * show the prompt again.
     */
    View privacyPolicyMask;

    /**
     * Listens to the account-switch prompt: while the prompt targets the business avatar it tints
     * that avatar's icon, and when the prompt hides it puts the icon's background back and clears
     * the tint.
     */
    class TipListener implements MaterialTapTargetPrompt.OnHidePromptListener {
        /**
         * Kept from the first time the icon is tinted, so a later onTargetShown does not overwrite
         * the original with the transparent background.
         */
        Drawable savedBackground;
        ImageView anchorIcon;
        int tipAnchorId;

        TipListener(int anchorViewId) {
            this.tipAnchorId = anchorViewId;
        }

        /**
         * savedBackground is only set after anchorIcon has been found, so a non-null
         * savedBackground means anchorIcon is set too; the background goes back only if the icon
         * still has one, and the tint is cleared whenever the icon is known.
         */
        private void restoreAnchorIcon() {
            if (savedBackground != null && anchorIcon.getBackground() != null) {
                anchorIcon.setBackground(savedBackground);
            }
            if (anchorIcon != null) {
                anchorIcon.clearColorFilter();
            }
        }

        /**
         * Clearing the activity's reference means onDrawerClosed will not try to dismiss a prompt
         * that is already gone.
         */
        @Override
        public void onHidePrompt(MotionEvent motionEvent, boolean isInCard) {
            restoreAnchorIcon();
            accountSwitchTip = null;
        }

        /**
         * Called by hand right after the prompt is shown. It restores first so an earlier tint
         * does not linger, then acts only for the business avatar target whose icon has a
         * background: it saves that background, swaps in a transparent one and tints the icon with
         * the theme's accentGreen. For the personal avatar target only the restore happens.
         */
        public void onTargetShown(View targetView) {
            restoreAnchorIcon();
            if (tipAnchorId == R.id.sub_avatar_business_background
                    && (anchorIcon = (ImageView) targetView.findViewById(R.id.sub_avatar_business_icon)).getBackground() != null) {
                if (anchorIcon != null) {
                    if (savedBackground == null) {
                        savedBackground = anchorIcon.getBackground();
                    }
                    anchorIcon.setBackgroundResource(R.drawable.transparent);
                    anchorIcon.setColorFilter(ThemeUtilsKt.getThemeColor(DrawerAbstractActivity.this, R.attr.accentGreen));
                }
            }
        }

        /**
         * Leaves the icon restored and the field null, the same as onHidePrompt, so whichever
         * callback fires last the state is the same.
         */
        @Override
        public void onHidePromptComplete() {
            restoreAnchorIcon();
            accountSwitchTip = null;
        }
    }


    /**
     * This layout must contain the drawer_layout, drawer_frag_container, fragment_container and
     * privacy_policy_mask ids that onCreate looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell_drawer;
    }

    /**
     * Static so helpers can call it with an activity. It returns early if a collect prompt already
     * exists or canShowCollectPrompt is false; otherwise it builds a prompt aimed at the view from
     * DrawerAbstractViewProvider that also captures touches outside it. The prompt is stored in
     * activity.collectPrompt, where onBackPressed and showCollectPromptWithDelay can dismiss it.
     */
    static void showCollectPrompt(final DrawerAbstractActivity activity) {
        if (activity.collectPrompt != null) {
            return;
        }
        if (!activity.canShowCollectPrompt()) {
            return;
        }

        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(activity);
        builder.setTarget(new DrawerAbstractViewProvider(activity).getView());
        builder.setBackgroundColor(ContextCompat.getColor(activity, R.color.new_evernote_green));
        builder.setCaptureTouchEventOutsidePrompt(true);
        builder.setContentLayout(R.layout.fle_prompt_collect);
        builder.setPromptListener(new DrawerMotionListener(activity));

        activity.collectPrompt = builder.create();
        activity.collectPrompt.show();
    }

    /**
     * True only when the account-switch tip has not been marked shown and more than one account
     * exists; used both when loading the SWITCH_ACCOUNTS_TIP step and to hold back the spaces
     * tooltip.
     */
    public static boolean isAccountSwitchTipPending() {
        return !TutorialShownTracker.ACCOUNT_SWITCH_SHOWN.wasShown() && Global2.accountManager().hasMultipleAccounts();
    }

    /**
     * Both branches return getMainFragment(), so the result is the same whether or not the drawer
     * is partly open.
     */
    @Override
    public EvernoteFragment getFocusedEvernoteFragment() {
        if (drawerLayout != null && slideOffset > 0) {
            return getMainFragment();
        }

        return getMainFragment();
    }

    /**
     * All three must hold: the account is logged in, a collect helper exists, and the popover has
     * not been recorded as shown. Once collectPopoverShown is set to true, this returns false from
     * then on.
     */
    private boolean canShowCollectPrompt() {
        return getAccount().isLoggedIn()
                && Global2.collectAvailableHelper() != null && !PreferenceRegistry.collectPopoverShown.get();
    }

    /**
     * Looks for a nested intent under EXTRA_PRESERVED_INTENT and starts it. If that intent is for
     * a different account, it switches the current account first so the target opens in that
     * account. onCreate calls it only on a fresh start; onNewIntent calls it for every new intent.
     */
    private void handlePreservedIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        // The class loader must be set before the extras are read so the Bundle can unparcel the
        // nested Intent and any app-defined Parcelables it carries.
        intent.setExtrasClassLoader(getClass().getClassLoader());
        if (intent.hasExtra("EXTRA_PRESERVED_INTENT")) {
            final Intent savedIntent =
                    (Intent) intent.getParcelableExtra("EXTRA_PRESERVED_INTENT");

            if (savedIntent != null) {
                LOG.info("onCreate - found an intent with key EXTRA_PRESERVED_INTENT; starting it now",
                        null);
                if (Global2.accountManager().isForOtherAccount(savedIntent, getAccount())) {
                    Global2.accountManager().setCurrentAccount(Global2.accountManager().getAccountFromIntent(savedIntent));
                }

                startActivity(savedIntent);
            } else {
                LOG.warn("onCreate - " +
                        "intent with key EXTRA_PRESERVED_INTENT is null; ignoring", null);
            }
        }
    }

    /**
     * Registers only when the logged-in account requires SSO and no receiver exists yet, so
     * repeated calls from onCreate and onActiveAccountChanged add at most one. A later account
     * that needs SSO gets one registered on its change; once registered, the receiver stays until
     * onDestroy.
     */
    private void registerSsoReceiver() {
        if (getAccount().isLoggedIn() && getAccount().info().isSsoRequired() && ssoStateReceiver == null) {
            LOG.info("create SSOStateUpdateReceiver", null);
            ssoStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts that arrive after the activity starts finishing are ignored, so
                    // fragments that are going away are not refreshed.
                    if (isFinishing()) {
                        return;
                    }
                    // On an SSO state update the drawer schedules a refresh, and the main
                    // fragment, if any, is told its storage state changed.
                    if ("com.obnevio.action.ACTION_SSO_STATE_UPDATED".equals(intent.getAction())) {
                        homeDrawerFragment.scheduleRefresh();
                        EvernoteFragment fragment = DrawerAbstractActivity.this.mMainFragment;
                        if (fragment != null) {
                            fragment.onStorageStateChanged();
                        }
                    }
                }
            };
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(ssoStateReceiver,
                    new IntentFilter("com.obnevio.action.ACTION_SSO_STATE_UPDATED"));
            LOG.info("SSOStateUpdateReceiver registered", null);
        }

    }

    @Override
    public Dialog buildDialog(int id) {
        // Ids in the half-open range from getDialogId() to getDialogId() + 75 belong to the drawer
        // fragment. For example, if getDialogId() returned 1000, ids 1000 through 1074 would go to
        // it and 1075 would go to super.
        if (homeDrawerFragment != null && (id >= homeDrawerFragment.getDialogId() && id < homeDrawerFragment.getDialogId() + 75)) {
            return homeDrawerFragment.buildDialog(id);
        }
        return super.buildDialog(id);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // only catch if the small dialog is open
        if (spacesTooltip != null && ev.getAction() == MotionEvent.ACTION_UP) {
            // Each ACTION_UP while the tooltip is up posts a close 250 ms later. The runnable
            // re-checks the field because several taps can post several runnables, and only the
            // first one should close the tooltip and track the dismissal. The touch itself still
            // passes to super.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (spacesTooltip != null) {
                        Global2.tracker().trackEvent("space-tooltip", "dismiss", "spaces_pointer");
                        spacesTooltip.close();
                        spacesTooltip = null;
                    }
                }
            }, 250L);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses whichever fragment is the main fragment at the time of the call.
     */
    protected void autoOpenFromIntent(@Nullable Intent intent) {
        Fragment f = mMainFragment;
        autoOpenSkittleAndNotebook(intent, f);
    }

    /**
     * Reads three extras: open the skittle, a notebook name, and start the OpenSkittles tutorial.
     * A null intent or fragment aborts with a warning. The skittle-and-tutorial work is wrapped in
     * r so it can either run now or be handed to the notebook fragment.
     */
    protected void autoOpenSkittleAndNotebook(@Nullable Intent i, @Nullable final Fragment f) {

        if (i == null) {
            LOG.warn("autoOpenSkittleAndNotebookIfNeeded - intent is null; aborting", null);
            return;
        }

        if (f == null) {
            LOG.warn("autoOpenSkittleAndNotebookIfNeeded - fragment is null; aborting", null);
            return;
        }

        final boolean bShowSkittle = i.getBooleanExtra("AUTO_OPEN_SKITTLE_EXTRA",
                false);
        final String notebookNameToOpen = i.getStringExtra("AUTO_OPEN_NOTEBOOK_NAME");
        final boolean bStartTutorial = i.getBooleanExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", false);

        final Runnable r = new Runnable() {

            @Override
            public void run() {
                if (bShowSkittle) {
                    try {
                        // A NoteListFragment gets the skittle opener 200 ms later on its own
                        // handler, wrapped in SafeRunnable; a NotebookFragment opens it directly;
                        // any other type only logs. Exceptions are caught so the tutorial step
                        // below still runs.
                        if (f instanceof NoteListFragment) {
                            NoteListFragment noteListFragment = (NoteListFragment) f;
                            NoteListSkittleRunnable openSkittle = new NoteListSkittleRunnable(noteListFragment);
                            noteListFragment.mHandler.postDelayed(
                                    new EvernoteFragment.SafeRunnable(noteListFragment, openSkittle), 200L);
                        } else if (f instanceof NotebookFragment) {
                            ((NotebookFragment) f).openSkittle();
                        } else {
                            LOG.warn("autoOpenSkittleImpl - invalid fragment type to auto-open skittle", null);
                        }
                    } catch (Exception ex) {
                        LOG.error("autoOpenSkittleImpl - exception thrown auto-opening skittle: ", ex);
                    }
                }

                // The tutorial start does not depend on the skittle flag; either can happen
                // without the other.
                if (bStartTutorial) {
                    TutorialManager.INSTANCE.startTutorial(getAccount(),
                            TutorialManager.TutorialId.OpenSkittles);
                }
            }
        };

        // Set before the call, so if autoOpenNotebookWithName throws, finally does not run r and
        // the skittle action is skipped. For example, with AUTO_OPEN_SKITTLE_EXTRA true and no
        // notebook name on a NoteListFragment, the flag stays false and r runs at once.
        boolean notebookPerformed = false;
        try {
            if (!TextUtils.isEmpty(notebookNameToOpen)) {
                if (f instanceof NotebookFragment) {
                    notebookPerformed = true;
                    ((NotebookFragment) f).autoOpenNotebookWithName(notebookNameToOpen, 0, r);
                } else {
                    LOG.warn("autoOpenSkittleAndNotebookIfNeeded - " +
                            "invalid fragment type to auto-open notebook", null);
                }
            }
        } catch (Exception ex) {
            LOG.error("autoOpenSkittleAndNotebookIfNeeded - exception thrown auto-opening notebook: ",
                    ex);
        } finally {
            // the notebook fragment runs the skittle action itself once the notebook is open
            if (!notebookPerformed) {
                r.run();
            }
        }
    }

    // For the main fragment
    @Override
    @Deprecated
    public View getHomeCustomView() {
        // Returns null whatever the focused fragment is.
        EvernoteFragment mainFrag = getFocusedEvernoteFragment();
        return null;
    }

    // For the main fragment
    @Override
    @Deprecated
    public View getTitleCustomView() {
        // Delegates to the focused fragment's toolbar content view, or null when there is no
        // focused fragment.
        EvernoteFragment mainFrag = getFocusedEvernoteFragment();
        if (mainFrag != null) {
            return mainFrag.getToolbarContentView();
        } else {
            return null;
        }
    }

    // For the main fragment
    @Override
    public String getTitleText() {
        // Delegates to the focused fragment's toolbar title, or null when there is no focused
        // fragment.
        EvernoteFragment mainFrag = getFocusedEvernoteFragment();
        if (mainFrag != null) {
            return mainFrag.getToolbarTitle();
        } else {
            return null;
        }
    }

    /**
     * Forwards the intent to the main fragment and to the drawer fragment, each only if present,
     * and returns false in every case.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // most of these are handled by the fragment
        EvernoteFragment fragment = mMainFragment;
        if (fragment != null) {
            fragment.handleExternalIntent(context, intent);
        }

        if (homeDrawerFragment != null) {
            homeDrawerFragment.handleExternalIntent(context, intent);
        }

        return false;
    }

    /**
     * Animated close, keyed by the drawer view rather than by gravity.
     */
    protected void closeHomeDrawer() {
        drawerLayout.closeDrawer(drawerFragmentContainer);
    }

    @Override
    protected void initToolbar() {
        LOG.info("initToolbar()", null);
        super.initToolbar();
        initDrawerArrowToggle(getHomeToolbar());
    }

    /**
     * Any lock mode other than locked closed, including locked open, counts as enabled.
     */
    @Override
    public final boolean isDrawerEnabled() {
        // The drawer is enabled while it is not locked closed (an action mode locks it).
        return drawerLayout != null
                && drawerLayout.getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public final boolean isDrawerOpened() {
        // Checks the left-gravity drawer; the suppression covers the lint warning about hardcoded
        // LEFT. It has no null check on drawerLayout.
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    @SuppressLint("RtlHardcoded")
    protected void closeDrawerWithoutAnimation() {
        // Passing false skips the animation, so the drawer is closed at once.
        this.drawerLayout.closeDrawer(Gravity.LEFT, false);
    }

    /**
     * Hook used by onFragmentViewCreated to pick which toolbar of a fragment gets the drawer
     * toggle.
     */
    protected Toolbar getToolbarFor(EvernoteFragment frag) {
        return frag.getToolbar();
    }

    protected Toolbar getHomeToolbar() {
        return homeDrawerFragment.toolbar;
    }

    /**
     * Returns null, meaning no action, when the layout is missing, the activity has exited or it
     * is finishing. Each returned StepAction checks mbIsExited and isFinishing again in execute,
     * because execution can come later, after the activity has gone.
     */
    @Override
    public Tutorial.StepAction loadTutorialStep(final Tutorial.TutorialStep step, Bundle args) {

        if (drawerLayout == null || mbIsExited || isFinishing()) {
            LOG.error("Couldn't load tutorial step", null);
            return null;
        }
        switch (step) {

            case OPEN_DRAWER:
                return new Tutorial.StepAction(step, null, null) {
                    @Override
                    public void execute() {
                        if (mbIsExited || isFinishing()) {
                            return;
                        }
                        // Opening tracks the milestone before opening the drawer; the CLOSE_DRAWER
                        // step closes first and tracks afterwards.
                        Tracker2.trackEvent("tour", "Milestone", "drawerOpened", 0L);
                        openDrawer();
                        markComplete();
                    }
                };

            case CLOSE_DRAWER:
                return new Tutorial.StepAction(step, null, null) {
                    @Override
                    public void execute() {
                        if (mbIsExited || isFinishing()) {
                            return;
                        }
                        closeHomeDrawer();
                        Tracker2.trackEvent("tour", "Milestone", "drawerClosed", 0L);
                        markComplete();
                    }
                };

            case SWITCH_ACCOUNTS_TIP:

                // Checked when the step is loaded; execute marks the tip shown before anything
                // else, so loading the step again returns null.
                if (!isAccountSwitchTipPending()) {
                    return null;
                }

                return new Tutorial.StepAction(step, null, null) {
                    @Override
                    public void execute() {
                        if (mbIsExited || isFinishing()) {
                            return;
                        }

                        TutorialShownTracker.ACCOUNT_SWITCH_SHOWN.markShown();
                        // A business account gets the tip on the personal avatar; any other
                        // account gets it on the business avatar background, which is the only
                        // target TipListener tints.
                        int viewId = (getAccount().isBusinessAccount())
                                ? R.id.sub_avatar_personal : R.id.sub_avatar_business_background;
                        TipListener listener = new TipListener(viewId);
                        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(DrawerAbstractActivity.this);
                        builder.setTarget(viewId);
                        builder.setPrimaryText(R.string.account_switch_tip_title);
                        builder.setSecondaryText(R.string.account_switch_tip_message);
                        builder.setAutoDismiss(true);
                        builder.setBackgroundColor(ThemeUtilsKt.getThemeColor(DrawerAbstractActivity.this, R.attr.accentGreen));
                        builder.setCaptureTouchEventOnFocal(true);
                        builder.setPromptListener(listener);
                        accountSwitchTip = builder.show();
                        // The listener is called by hand with the view found in this activity's
                        // hierarchy, after builder.show(), so the tint is applied once the prompt
                        // is up.
                        listener.onTargetShown(findViewById(viewId));
                    }
                };
            case MSG_OB_TO_THREAD:
                return new Tutorial.StepAction(step, null, null) {
                    @Override
                    public void execute() {
                        if (mbIsExited || isFinishing()) {
                            return;
                        }
                        // Acts only when the launch intent carries invite info; the step is marked
                        // complete either way.
                        if(getIntent() != null && getIntent().hasExtra("MSG_INVITE_INFO_EXTRA")){
                            MessageInviteInfo inviteInfo = (MessageInviteInfo)getIntent().getParcelableExtra("MSG_INVITE_INFO_EXTRA");
                            Intent i = new Intent();
                            i.setClass(DrawerAbstractActivity.this, TaskHomeActivity.class);
                            // auto open thread list or single thread conversation with specific thread_id
                            i.putExtra("FRAGMENT_ID", 3750);
                            // -1 means no particular thread, so the thread list is shown; any
                            // other id, including 0, is passed on. For example, threadId 42 yields
                            // EXTRA_AUTO_SELECT_THREAD_ID = 42.
                            if (inviteInfo.threadId != -1) {
                                LOG.info("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.threadId = "
                                        + inviteInfo.threadId, null);
                                i.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", inviteInfo.threadId);
                            }
                            else {
                                LOG.info("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.threadId = -1; defaulting to " +
                                        "showing thread list", null);
                            }
                            i.putExtra("MSG_INVITE_INFO_EXTRA", inviteInfo);
                            startActivity(i);
                            // The new screen fades in fast, and this activity gets no exit
                            // animation.
                            overridePendingTransition(R.anim.fade_in_fast, 0);
                        }
                        markComplete();
                    }
                };
            default:
                return null;
        }

    }

    /**
     * Dereferences mMainFragment, so it needs a main fragment in place.
     */
    protected Toolbar getMainToolbar() {
        return mMainFragment.getToolbar();
    }

    /**
     * Null fragments are ignored. The fragment swap is posted to mHandler rather than done inline,
     * while setOverrideIntentAndCheck and refreshToolbar run before this method returns.
     */
    public void openFragment(EvernoteFragment newMainFragment, Intent overrideIntent, boolean addToBackStack) {
        if (newMainFragment == null) {
            return;
        }
        mHandler.post(new SetFragmentRunnable(this, addToBackStack, newMainFragment));
        newMainFragment.setOverrideIntentAndCheck(overrideIntent);
        refreshToolbar();
    }

    @Override
    public void onActionBarHomeIconClicked() {
        super.onActionBarHomeIconClicked();
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Paired with onActionModeStarted: the drawer stays locked closed for as long as the
        // action mode lasts.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account forAccount) {
        // Invalid accounts change nothing; for valid ones the null guard in registerSsoReceiver
        // keeps repeated changes from adding receivers.
        if (forAccount.isValid()) {
            registerSsoReceiver();
        }
    }

    @Override
    public void onBackPressed() {
        // While the collect prompt is up, back only dismisses it and records it as shown, so
        // canShowCollectPrompt is false afterwards; that press does not leave the activity.
        if (collectPrompt != null) {
            collectPrompt.dismiss();
            collectPrompt = null;
            PreferenceRegistry.collectPopoverShown.set(Boolean.TRUE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        // After any back stack change, the main fragment is whatever fragment carries the
        // "EVERNOTE_MAIN_FRAGMENT" tag.
        mMainFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // We should never be in a position where mMainFragment is null
        if (mMainFragment == null) {
            LOG.warn("onBackStackChanged - calling finish() because mMainFragment is null!", null);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The fragment that opened the context menu gets the first chance; super handles the item
        // when there is no such fragment or it returns false.
        if (mContextMenuFragment != null) {
            if (mContextMenuFragment.onContextItemSelected(item)) {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views below are looked up only after super.onCreate, so they must be present in the
        // layout by then.
        super.onCreate(savedInstanceState);

        BadgeNotifier.getInstance().register(this);
        // Created before the drawer listener is added, so drawer callbacks always have a subject
        // to emit into.
        stateSubject = io.reactivex.subjects.PublishSubject.<DrawerState>create().toSerialized();

        drawerFragmentContainer = (FrameLayout) findViewById(R.id.drawer_frag_container);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);
        // The drawer starts locked closed; only setActionMode or onActionModeFinished unlock it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);

        stateHolder = new FragmentTransitionUtils();
        initHomeFragment(savedInstanceState);

        // Forces the home fragment transaction to run now, so the drawer fragment is attached
        // before the rest of onCreate continues.
        getSupportFragmentManager().executePendingTransactions();

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        Intent intent = getIntent();
        // Only on a fresh start, so recreating the activity after a configuration change does not
        // launch the preserved intent a second time.
        if (intent != null && (savedInstanceState == null)) {
            handlePreservedIntent(intent);
        }

        registerSsoReceiver();

        if(savedInstanceState == null) {
            // Each fresh start counts once while the prompt is possible and the FLE card was
            // dismissed; showCollectPromptWithDelay waits for 3. For example, a count of 2 becomes
            // 3 on this start, and the next check schedules the prompt.
            if (canShowCollectPrompt() && PreferenceRegistry.collectFleCardDismissed.get()) {
                PreferenceRegistry.collectPopoverCheckNumber.increment(1);
            }
        }


        // Made here so the registration in onResume always has an object.
        pauseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        privacyPolicyMask = findViewById(R.id.privacy_policy_mask);

        // The mask is visible only while the privacy prompt should still be shown.
        privacyPolicyMask.setVisibility(PrivacyManager.INSTANCE.shouldShowPrivacy() ? View.VISIBLE : View.GONE);

        // tapping the mask brings the privacy prompt up again
        privacyPolicyMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyManager.INSTANCE.showIfAllowed(DrawerAbstractActivity.this,
                        new PrivacyMaskUpdater(DrawerAbstractActivity.this));
            }
        });

        // Runs on every creation; PrivacyMaskUpdater receives the outcome.
        PrivacyManager.INSTANCE.showIfAllowed(this, new PrivacyMaskUpdater(this));
    }

    @Override
    protected void onDestroy() {
        // Unregistered only if registerSsoReceiver ever created it.
        if (ssoStateReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(ssoStateReceiver);
        }

        // Completing the subject ends every subscription to it; drawer events after this are not
        // delivered.
        stateSubject.onComplete();

        // Paired with the register call in onCreate.
        BadgeNotifier.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The tip targets an avatar inside the drawer, so it is dismissed when the drawer closes,
        // before CLOSED is emitted.
        if (accountSwitchTip != null) {
            accountSwitchTip.dismiss();
            accountSwitchTip = null;
        }

        stateSubject.onNext(DrawerState.CLOSED);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Starts the account-switch tutorial only when the tip is still pending, the collect
        // prompt is not eligible and no tutorial is running, so the two prompts never compete. It
        // uses the default account rather than getAccount().
        if (!TutorialShownTracker.ACCOUNT_SWITCH_SHOWN.wasShown() && Global2.accountManager().hasMultipleAccounts() && !canShowCollectPrompt() && !TutorialManager.INSTANCE.isInTutorial()) {
            TutorialManager.INSTANCE.startTutorial(Global2.defaultAccount(), TutorialManager.TutorialId.SWITCH_ACCOUNTS_TUTORIAL);
        }
        stateSubject.onNext(DrawerState.OPENED);
    }

    @Override
    protected void onFragmentViewCreated(FragmentManager fm, EvernoteFragment fragment, View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, fragment, view, savedInstanceState);
        // Every fragment whose view is created passes its toolbar to initDrawerArrowToggle.
        Toolbar toolbar = getToolbarFor(fragment);
        initDrawerArrowToggle(toolbar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            // The menu key toggles the drawer only when the OPTION_MENU_CONTROL_ACTION_BAR
            // preference is true (it defaults to false); otherwise, and for every other key, super
            // handles the press.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("OPTION_MENU_CONTROL_ACTION_BAR", false)) {

                return super.onKeyDown(keyCode, event);
            } else {

                if (drawerLayout.isDrawerOpen(drawerFragmentContainer)) {
                    closeHomeDrawer();
                } else {
                    openDrawer();
                }
                return true;
            }
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Unlike onCreate, this checks every new intent, including intents delivered while the
        // activity already exists.
        handlePreservedIntent(newIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(pauseReceiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // paired with onPause's unregisterReceiver; the receiver handles no action, so its filter names none
        registerReceiver(pauseReceiver, new IntentFilter());
        int crashCount = Evernote.svgCrashCount;
        EvernoteGCM.getInstance().registerIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh container on every start, because onStop disposes the previous one and nulls the
        // field.
        disposable = new io.reactivex.disposables.CompositeDisposable();
        // startWith supplies the current value first, and distinctUntilChanged drops repeats. For
        // example, if startWith gives true and observe then emits true and false, the consumer
        // sees true and then false. Errors go to ON_ERROR_MISSING.
        disposable.add(PreferenceRegistry.collectDocumentsEnabled
                .observe()
                .startWith(PreferenceRegistry.collectDocumentsEnabled.get())
                .distinctUntilChanged()
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        Boolean collectEnabled = (Boolean) value;
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                ));
    }

    @Override
    protected void onStop() {
        // Disposing ends the preference subscription made in onStart; nulling the field means the
        // next onStart builds a new container.
        disposable.dispose();
        disposable = null;
        int crashCount = Evernote.svgCrashCount;
        super.onStop();
    }

    /**
     * Synchronized and, as shown, only logs the toolbar with a stack trace string from
     * ErrorReporter.
     */
    protected synchronized void initDrawerArrowToggle(Toolbar toolbar) {
        LOG.info("initDrawerArrowToggle(): " + toolbar + " " + ErrorReporter.getStackTraceString(5, true), null);
    }

    protected boolean isNoteListIntent(String className, Intent intent) {

        // FILTER_BY defaults to 8 when absent. Because && binds tighter than ||, the check is 8,
        // or 7 with a business account, or 0 with a personal account. For example, an absent extra
        // gives 8 and true for any account, while 7 on a personal-only account gives false.
        int defType = intent.getIntExtra("FILTER_BY", 8);
        // If our fragment is a note list fragment and we don't have a CONTENT_CLASS intent
        // and our defaultType default is based on type of account.
        return className.equals(NoteListFragment.class.getName())
                && !intent.hasExtra("CONTENT_CLASS")
                && (defType == 8 || defType == 7 && getAccount().isBusinessAccount() || defType == 0 && getAccount().isPersonal());
    }

    protected void initHomeFragment(Bundle savedInstanceState) {
        // On a fresh start the fragment is created and added under its tag. On a restore, the
        // fragment manager brings the old one back, so it is looked up by tag instead of adding a
        // second copy.
        if (savedInstanceState == null) {
            homeDrawerFragment = new HomeDrawerFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.drawer_frag_container, homeDrawerFragment, "EVERNOTE_HOME_FRAGMENT");
            ft.commitAllowingStateLoss();
        } else {
            this.homeDrawerFragment =
                    (HomeDrawerFragment) getSupportFragmentManager().
                            findFragmentByTag("EVERNOTE_HOME_FRAGMENT");
        }
    }

    @Override
    public void setActionMode(ActionMode actionMode) {
        super.setActionMode(actionMode);
        // Unlocked only when no action mode is running and the device is not a tablet, so on
        // tablets this always leaves the drawer locked closed.
        if (!isActionModeStarted() && !TabletDetector.isTablet()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void openDrawer() {
        // Animated open, keyed by the drawer view.
        drawerLayout.openDrawer(drawerFragmentContainer);
    }

    protected boolean showCollectPromptWithDelay() {
        // Returns true only when DrawerCallbackRunnable is scheduled for 1.5 s later. The first
        // path needs the card dismissed and at least 3 counted starts. The second, by operator
        // precedence, is "not recently synced" or "card not added to show and FIRST_LAUNCH_SKITTLE
        // completed". If the prompt is no longer allowed but still showing, it is dismissed and
        // recorded as shown.
        if (canShowCollectPrompt()) {
            // if the card was dimissed, check the frequency
            if (PreferenceRegistry.collectFleCardDismissed.get()
                    && PreferenceRegistry.collectPopoverCheckNumber.get()>= 3) {
                LOG.info("showCollectPromptWithDelay()", null);
                mHandler.postDelayed(new DrawerCallbackRunnable(this), 1500L);
                return true;
            }
            if (!AccountUtils.isRecentlySynced(getAccount())
                    || !PreferenceRegistry.collectFleCardAddedToShow.get()
                    && TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE).isCompleted()) {
                LOG.info("showCollectPromptWithDelay()", null);
                mHandler.postDelayed(new DrawerCallbackRunnable(this), 1500L);
                return true;
            }
        } else if (collectPrompt != null) {
            collectPrompt.dismiss();
            collectPrompt = null;
            PreferenceRegistry.collectPopoverShown.set(Boolean.TRUE);
        }
        return false;
    }

    /**
     * Non-null only while a collect prompt exists; package access lets the static
     * showCollectPrompt set it.
     */
    MaterialTapTargetPrompt collectPrompt;

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Non-null while the tooltip is shown; the delayed runnable in dispatchTouchEvent closes it
     * and sets it back to null.
     */
    protected ViewTooltip.TooltipView spacesTooltip;

    /**
     * Returns true only when it actually shows the tooltip; each check below returns false on its
     * own.
     */
    protected boolean showSpacesTooltip() {
        // spaces only for business
        if (spacesTooltip != null || !getAccount().isBusinessAccount()) {
            return false;
        }
        if (Global2.accountManager().hasMultipleAccounts() && isAccountSwitchTipPending()) {
            // do not chain these tooltips
            return false;
        }
        if (!Global2.prefs().shouldShowWorkspacesTooltip().get() || !getAccount().getClientHelper().workspacesEnabled.get()) {
            return false;
        }
        // do not show the spaces tooltip if the drawer is open
        if (isDrawerOpened()) {
            return false;
        }
        // do not show the spaces on tablets
        if (TabletDetector.isTablet()) {
            return false;
        }

        if (TutorialManager.INSTANCE.isInTutorial()) {
            return false;
        }

        // this is not the first launch or it is a first launch and the FLE tooltip has already been shown
        if (Global2.accountManager().hasMultipleAccounts() || !TutorialManager.INSTANCE.shouldShowFirstLaunch()
                || PreferenceRegistry.skittleFleShown.get()) {
            // Anchored to an image button found in the main fragment's toolbar, so mMainFragment
            // must be set. autoHide is off, so the tooltip stays until the next touch closes it
            // through dispatchTouchEvent.
            ViewTooltip tooltip = ViewTooltip.on(this, ToolbarUtils.findImageButton(mMainFragment.getToolbar()));
            tooltip.corner(30);
            tooltip.position(ViewTooltip.Position.BOTTOM);
            tooltip.textColor(getResources().getColor(R.color.yxcommon_day_ffffffff_11));
            tooltip.color(getResources().getColor(R.color.tooltip_blue));
            tooltip.text(getString(R.string.new_spaces));
            tooltip.autoHide(false, 0L);
            spacesTooltip = tooltip.show();
            // The preference is turned off as soon as the tooltip shows, so it is shown at most
            // once until that preference is set again.
            Global2.prefs().shouldShowWorkspacesTooltip().set(Boolean.FALSE);
            Global2.tracker().trackEvent("space-tooltip", "show", "spaces_pointer");
            return true;
        }
        return false;
    }

    /**
     * Required by DrawerListener; does nothing here.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * Required by DrawerListener; does nothing here.
     */
    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * update badge count
     */
    @RxBusSubscribe
    @Keep
    public void refreshToggleDrawerBadge(WebSocketBadgeBean bean) {

    }

    @Override
    public void setMaskVisibility(boolean hasVisible) {
    }

    /** A tutorial step of this activity that a tip's callback moves on when the tip hides. */
    abstract class DrawerHelper extends Tutorial.StepAction {
        /**
         * The enclosing activity, reachable from subclasses of this step without the
         * outer-instance syntax.
         */
        final DrawerAbstractActivity activity = DrawerAbstractActivity.this;

        DrawerHelper(Tutorial.TutorialStep step) {
            super(step, null, null);
        }

        /**
         * Delegates to isDone(), which reports whether markComplete has already run for this step.
         */
        boolean isFinished() {
            return isDone();
        }

        /**
         * Completes the step through markComplete so the tutorial can move on.
         */
        void proceed() {
            markComplete();
        }
    }
}
