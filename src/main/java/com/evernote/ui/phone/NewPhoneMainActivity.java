/*
 * Hosts the phone home screen: a drawer activity that shows one main fragment at a time and
 * switches it from intents. handleLaunchIntent runs on first creation and, posted through the
 * handler, on each new intent; it turns the integer FRAGMENT_ID extra into a fragment class name
 * and then into a fresh fragment, which openFragment installs. The first note list fragment is
 * cached so later note-list routes can pop back to it instead of building a new one. A toolbar
 * skittle is shown only while the main fragment is a tags list, the keyboard is hidden and no
 * action mode is running. Back and finish pop the fragment back stack first and reset the drawer
 * selection to the note list route.
 */
package com.evernote.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentManager;

import app.notebook.AppUtils;
import app.prilator.TaskNavigation;
import app.ui.EnumConverter;
import app.ocr.OcrManager;
import com.evernote.client.MessageSyncService;
import com.evernote.messages.ExploreEvernoteFragment;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.messaging.notesoverview.SharedWithMeFragment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.DriveHelper;
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment;
import com.evernote.task.ui.fragment.TaskFragment;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.StandardDialogActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.landing.LandingAuthHelper;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesHost;
import com.evernote.ui.tags.TagsListFragment;
import com.evernote.ui.workspace.list.WorkspacesListFragment;
import com.evernote.util.AppServices;
import com.evernote.util.SnackbarUtils;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.oldEverTask.R;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean;


import logging.Logger2;

/**
 * Implements SkittlesHost so fragments can reach the shared toolbar skittle through getSkittle.
 */
public class NewPhoneMainActivity extends DrawerAbstractActivity implements SkittlesHost {
    protected static final Logger2 logger = Logger2.forClass(NewPhoneMainActivity.class);
    /**
     * Null until showToolbarFragment first runs for a tags list; after that the same controller is
     * only hidden, shown or destroyed.
     */
    private Skittle toolbarFragmentView;

    /**
     * Set by createFragment or recovered from mMainFragment after a restore; it may differ from
     * mMainFragment, and handleSyncEvent also forwards intents to it then.
     */
    private NoteListFragment noteListFragment;

    /**
     * Saved in the instance state; once true, onStart stops scheduling the context snackbar.
     */
    private boolean userSawContextSwitch = false;

    /**
     * Builds a new instance for a name from getFragmentClassName. The notebook and tags variants
     * receive a Bundle holding the current account. Any unmatched name, including the empty
     * string, gives null.
     */
    private EvernoteFragment createFragmentByName(String className) {
        if (className.equals(AppUtils.getNotebookFragmentName())) {
            return AppUtils
                    .newNotebookFragment(AppServices.accountManager().putAccountInBundle(new Bundle(), getAccount()));
        } else if (className.equals(NoteViewFragment.class.getName())) {
            return new NoteViewFragment();
        } else if (className.equals(NoteListFragment.class.getName())) {
            return new NoteListFragment();
        } else if (className.equals(AppUtils.getTagsListFragmentName())) {
            return AppUtils.newTagsListFragment(AppServices.accountManager().putAccountInBundle(new Bundle(), getAccount()));
        } else if (className.equals(ExploreEvernoteFragment.class.getName())) {
            return new ExploreEvernoteFragment();
        } else if (className.equals(MessageThreadListFragment.class.getName())) {
            return new MessageThreadListFragment();
        } else if (className.equals(SharedWithMeFragment.class.getName())) {
            return new SharedWithMeFragment();
        } else if (className.equals(WorkspacesListFragment.class.getName())) {
            return new WorkspacesListFragment();
        } else if (className.equals(ProfileMyMessageContainerFragment.class.getName())) {
            return new ProfileMyMessageContainerFragment();
        } else if (className.equals(TaskFragment.class.getName())) {
            return new TaskFragment();
        } else if (className.equals(EverHubFragment.class.getName())) {
            return new EverHubFragment();
        }
        return null;
    }

    /**
     * On a first launch (fromNewIntent false), a missing FRAGMENT_ID is written back as 2100, so
     * the intent resolves to NoteListFragment. For a new intent a missing id reads as 0, which
     * reaches default and returns null. Example: an empty first-launch intent gets 2100 and yields
     * the NoteListFragment name.
     */
    private String getFragmentClassName(Intent intent, boolean fromNewIntent) {
        if (!intent.hasExtra("FRAGMENT_ID") && !fromNewIntent) {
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
            case 5175:
                return NoteListFragment.class.getName();
            case 3675:
                return ExploreEvernoteFragment.class.getName();
            case 3750:
                // Business accounts get the profile message container. All other accounts get the
                // plain thread list.
                return getAccount().info().isBusinessAccount() ?
                        ProfileMyMessageContainerFragment.class.getName() : MessageThreadListFragment.class.getName();
            case 4050:
                return SharedWithMeFragment.class.getName();
            case 5625:
                return WorkspacesListFragment.class.getName();
            case 5850:
                return TaskFragment.class.getName();
            case 5925:
                // Returns an empty string rather than null, so handleLaunchIntent's null check
                // lets this id through.
                return "";
            case 6375:
                return EverHubFragment.class.getName();
            default:
                return null;
        }
    }

    private void hideToolbarFragment() {
        Skittle skittle = this.toolbarFragmentView;
        if (skittle != null) {
            skittle.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false with an empty back stack, so callers fall back to finishing or to the default
     * key handling. executePendingTransactions applies the pop at once, before the drawer is
     * reset. The synthetic intent with id 2100 selects the note list route in the drawer. An
     * IllegalStateException from the fragment manager also yields false.
     */
    private boolean popBackStackIfPossible() {
        try {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager.getBackStackEntryCount() <= 0) {
                return false;
            }
            supportFragmentManager.popBackStack();
            supportFragmentManager.executePendingTransactions();
            Intent intent = new Intent();
            intent.putExtra("FRAGMENT_ID", 2100);
            this.homeDrawerFragment.openFromIntent(intent, true);
            refreshToolbar();
            return true;
        } catch (IllegalStateException unused) {
            return false;
        }
    }

    /**
     * The skittle belongs only to the tags list. Every other fragment hides it.
     */
    private void updateToolbarForFragment(EvernoteFragment evernoteFragment) {
        if (evernoteFragment.isTagsList()) {
            showToolbarFragment();
        } else {
            hideToolbarFragment();
        }
    }

    /**
     * The first call creates and attaches a SkittlesController under the container parent. Later
     * calls just make the existing one visible and enabled again.
     */
    private void showToolbarFragment() {
        Skittle skittle = this.toolbarFragmentView;
        if (skittle == null) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.toolbar_fragment_container_parent);
            SkittlesController skittlesController = new SkittlesController();
            skittlesController.attach(this, viewGroup);
            this.toolbarFragmentView = skittlesController;
        } else {
            skittle.setVisibility(View.VISIBLE);
            this.toolbarFragmentView.setEnabled(true);
        }
    }

    /**
     * Id 3375 forwards the whole intent to NewNoteActivity and returns before the try block. So
     * the drawer is not synced for that id, and the main fragment does not change.
     */
    protected void handleLaunchIntent(Intent intent, boolean fromNewIntent) {
        boolean backStackEmpty = false;
        if (intent.getIntExtra("FRAGMENT_ID", 0) == 3375) {
            intent.setClass(this, NewNoteActivity.class);
            startActivity(intent);
            closeDrawerWithoutAnimation();
            return;
        }
        try {
            // The drawer is closed unless the intent asks to keep it open; CLOSE_DRAWER_IMMEDIATE
            // skips the animation.
            if (!intent.getBooleanExtra("KEEP_DRAWER_OPEN_EXTRA", false)) {
                if (intent.getBooleanExtra("CLOSE_DRAWER_IMMEDIATE", false)) {
                    closeDrawerWithoutAnimation();
                } else {
                    closeHomeDrawer();
                }
            }
            String fragmentClassName = getFragmentClassName(intent, fromNewIntent);
            // An unresolved id only proceeds when the intent comes from logout; it then falls back
            // to the note list.
            if (fragmentClassName != null || intent.getBooleanExtra("OPENED_FROM_LOGOUT", false)) {
                if (fragmentClassName == null) {
                    fragmentClassName = NoteListFragment.class.getName();
                }
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                EvernoteFragment evernoteFragment = (EvernoteFragment) supportFragmentManager.findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
                // The current fragment's effective intent is kept so a repeat request for the same
                // route can be ignored below.
                Intent currentIntent = evernoteFragment != null ? evernoteFragment.getEffectiveIntent() : null;
                // Note-list routes reuse the cached list. Popping the back stack returns to it and
                // makes it the main fragment again, or caches mMainFragment if no list was cached.
                // A pop that throws IllegalStateException is ignored.
                if (isNoteListIntent(fragmentClassName, intent)) {
                    if (supportFragmentManager.getBackStackEntryCount() > 0) {
                        try {
                            supportFragmentManager.popBackStack();
                            NoteListFragment noteListFragment = this.noteListFragment;
                            if (noteListFragment != null) {
                                this.mMainFragment = noteListFragment;
                                refreshToolbar();
                            } else if (this.mMainFragment instanceof NoteListFragment) {
                                this.noteListFragment = (NoteListFragment) this.mMainFragment;
                            }
                        } catch (IllegalStateException unused) {
                        }
                    }
                    updateToolbarForFragment(this.mMainFragment);
                    autoOpenFromIntent(intent);
                    // When switching account from the drawer, the cached list is reopened with the
                    // new intent so it reloads for that account.
                    if (intent.getBooleanExtra("IS_SWITCHING_ACCOUNT_FROM_DRAWER", false)) {
                        openFragment(this.noteListFragment, intent, false);
                    }
                    OcrManager.getInstance().handleWidgetIntent(intent, this);
                } else if (evernoteFragment != null) {
                    // Asking again for the fragment already shown does nothing for the message
                    // list or tags list, or when NetworkUtils.isSameRoute matches the current
                    // intent. The finally block still runs.
                    if (TextUtils.equals(evernoteFragment.getClass().getName(), fragmentClassName)) {
                        Runnable runnable = NetworkUtils.pendingRunnable;
                        boolean isMessagesOrTags = MessageThreadListFragment.class.getName().equals(fragmentClassName) || TagsListFragment.class.getName().equals(fragmentClassName);
                        if (isMessagesOrTags || NetworkUtils.isSameRoute(intent, currentIntent)) {
                            return;
                        }
                    }
                    // Whether the back stack is empty is recorded and passed to openFragment along
                    // with the new fragment.
                    if (supportFragmentManager.getBackStackEntryCount() == 0) {
                        backStackEmpty = true;
                    }
                    EvernoteFragment createFragmentByName = createFragmentByName(fragmentClassName);
                    updateToolbarForFragment(createFragmentByName);
                    openFragment(createFragmentByName, intent, backStackEmpty);
                    autoOpenSkittleAndNotebook(intent, createFragmentByName);
                }
            }
        } finally {
            // Runs on every exit after the 3375 check, including early returns and exceptions, so
            // the drawer selection follows the intent.
            this.homeDrawerFragment.openFromIntent(intent, true);
        }
    }

    @Override
    public EvernoteFragment createFragment() {
        NoteListFragment noteListFragment = new NoteListFragment();
        this.noteListFragment = noteListFragment;
        noteListFragment.setOverrideIntentAndCheck(TaskNavigation.INSTANCE.taskListIntent(this));
        return this.noteListFragment;
    }

    @Override
    public Skittle getSkittle(EvernoteFragment evernoteFragment) {
        return this.toolbarFragmentView;
    }

    @Override
    public void finish() {
        if (!popBackStackIfPossible()) {
            super.finish();
        }
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if ((mVisibleState >= 2) & (intent != null) && "com.obnevio.action.SYNC_ERROR".equals(intent.getAction()) && LandingAuthHelper.launchAuthIfAccountMatches(this, intent)) {
            finish();
        }
        EvernoteFragment evernoteFragment = this.mMainFragment;
        if (evernoteFragment != null) {
            evernoteFragment.handleExternalIntent(context, intent);
        }
        NoteListFragment noteListFragment = this.noteListFragment;
        if (noteListFragment != null && this.mMainFragment != noteListFragment) {
            noteListFragment.handleExternalIntent(context, intent);
        }
        HomeDrawerFragment homeDrawerFragment = this.homeDrawerFragment;
        if (homeDrawerFragment == null) {
            return false;
        }
        homeDrawerFragment.handleExternalIntent(context, intent);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        logger.log("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);
        super.onActivityResult(requestCode, resultCode, intent);
        DriveHelper.onActivityResult2(requestCode, resultCode, intent);
        MessageManager.getInstance().trigger(this, getAccount(), null, MessageCardPolicy.MessageTrigger.ACTIVITY_RESULT);
        if (requestCode != 401 && requestCode != 404 && requestCode != 1001) {
            return;
        }
        OcrManager.getInstance().onActivityResult(this, null, requestCode, intent);
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        EvernoteFragment evernoteFragment = this.mMainFragment;
        if (evernoteFragment != null) {
            updateToolbarForFragment(evernoteFragment);
            if (this.toolbarFragmentView != null) {
                this.mMainFragment.onSkittleShown(this.toolbarFragmentView);
            }
            refreshToolbar();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        AppServices.accountManager().putAccountInIntent(getIntent(), getAccount());
        mShowDialogCallOrigin = MessageCardPolicy.MessageTrigger.MAIN_ACTIVITY;
        super.onCreate(bundle);
        HomeActivity.openLink(this, getIntent().getStringExtra("ads_clicked_link"));
        StandardDialogActivity.sendMessage(getAccount(), 2);
        if (bundle == null) {
            handleLaunchIntent(getIntent(), false);
        } else {
            if (this.noteListFragment == null) {
                EvernoteFragment evernoteFragment = this.mMainFragment;
                if (evernoteFragment instanceof NoteListFragment) {
                    this.noteListFragment = (NoteListFragment) evernoteFragment;
                }
            }
            updateToolbarForFragment(this.mMainFragment);
            this.userSawContextSwitch = bundle.getBoolean("USER_SAW_CONTEXT_SWITCH", this.userSawContextSwitch);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Skittle skittle = this.toolbarFragmentView;
        if (skittle != null) {
            skittle.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (getMainFragment() != null && getMainFragment().isAttachedToActivity() && getMainFragment().handleKeyEvent(keyCode, keyEvent)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.drawerLayout.isDrawerOpen(this.drawerFragmentContainer)) {
                closeHomeDrawer();
                return true;
            } else if (popBackStackIfPossible()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        logger.log("onNewIntent()", null);
        if (intent == null) {
            logger.log("onNewIntent()::not handled", null);
        } else {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    NewPhoneMainActivity.this.handleLaunchIntent(intent, true);
                }
            });
        }
    }

    @RxBusSubscribe
    @Keep
    public void onNewProfileMessageArrive(WebSocketNotificationEmptyBean webSocketNotificationEmptyBean) {
        logger.log("in NewPhoneMainActivvity, before sync message", null);
        MessageSyncService.startSync(getAccount());
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean showCollectPromptWithDelay = showCollectPromptWithDelay();
        Logger2 logger2 = logger;
        if (showCollectPromptWithDelay) {
            logger2.log("onResume(): show Collect prompt", null);
        } else if (showSpacesTooltip()) {
            logger2.log("onResume(): show Spaces tooltip", null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("USER_SAW_CONTEXT_SWITCH", this.userSawContextSwitch);
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean keyboardVisible) {
        if (keyboardVisible || isActionModeStarted()) {
            hideToolbarFragment();
            return;
        }
        updateToolbarForFragment(getMainFragment());
        if (this.toolbarFragmentView != null) {
            getMainFragment().onSkittleShown(this.toolbarFragmentView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!this.userSawContextSwitch) {
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NewPhoneMainActivity.this.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
                        NewPhoneMainActivity.this.userSawContextSwitch = true;
                        SnackbarUtils.postContextSnackbarDelayed(NewPhoneMainActivity.this, NewPhoneMainActivity.this.getAccount(), NewPhoneMainActivity.this.fragmentContainer, 0L);
                    }
                }
            }, 2500);
        }
    }

    @Override
    public void setActionMode(ActionMode actionMode) {
        super.setActionMode(actionMode);
        if (actionMode == null && !this.mIsKeyboardVisible) {
            if (this.mMainFragment.isTagsList()) {
                showToolbarFragment();
                return;
            }
            return;
        }
        hideToolbarFragment();
    }

    @Override
    public void setSyncIntentFilter(IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.action.SYNC_ERROR");
        super.setSyncIntentFilter(intentFilter);
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        EvernoteFragment evernoteFragment = this.mMainFragment;
        if (evernoteFragment != null) {
            return evernoteFragment.shouldToolbarCastShadow();
        }
        return super.shouldToolbarCastShadow();
    }

    @Override
    public String getGAName() {
        return "NewPhoneMainActivity";
    }
}
