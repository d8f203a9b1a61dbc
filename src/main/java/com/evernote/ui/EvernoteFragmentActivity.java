package com.evernote.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import android.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.types.MessageCallback;
import api.types.Placement;
import com.evernote.Evernote;
import com.evernote.engine.comm.CommEngineMessageActivity;

import com.evernote.client.Account;
import com.evernote.util.ToolbarUtils;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.ui.phone.NewPhoneMainActivity;
import com.obnevio.oldEverTask.R;

/**
 * An {@link EvernoteActivity} (pin-locked, with its SD card dialogs) that shows one main {@link EvernoteFragment}:
 * it lays out {@link #getLayoutId()}, puts {@link #createFragment()} in its fragment container, hands the
 * fragment's dialogs and actions on, and tells it of the sync broadcasts while the screen is shown.
 */
public class EvernoteFragmentActivity extends EvernoteActivity {

    /** Not started, started, shown: the screen is visible from 2 on. */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_RESUMED = 2;

    private static final String MAIN_FRAGMENT_TAG = "EVERNOTE_MAIN_FRAGMENT";

    @Nullable
    protected EvernoteFragment mMainFragment;

    public int mVisibleState = STATE_STOPPED;

    private boolean mIsExited;

    /** Set by screens that other apps open to act for them (a note list or note alone). */
    public boolean mInvokedFromThirdParty;

    /** The sync broadcasts that this screen and its fragments listen to while shown. */
    public IntentFilter mSyncIntent = new IntentFilter();

    /** The fragment whose context menu is open, which gets the menu's item clicks. */
    public EvernoteFragment mContextMenuFragment;

    @Nullable
    private ActionMode mActionMode;

    /** The trigger under which this screen offers message cards when it is created; null offers none. */
    protected MessageCardPolicy.MessageTrigger mShowDialogCallOrigin;

    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleSyncEvent(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        setStatusBarColor();
        Fragment existing = getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (existing instanceof EvernoteFragment) {
            mMainFragment = (EvernoteFragment) existing;
        } else {
            mMainFragment = createFragment();
            if (mMainFragment != null && findViewById(R.id.fragment_container) != null) {
                Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
                if (mMainFragment.getArguments() != null) {
                    args.putAll(mMainFragment.getArguments());
                }
                Bundle extra = provideExtraFragmentArgs();
                if (extra != null) {
                    args.putAll(extra);
                }
                mMainFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, mMainFragment, MAIN_FRAGMENT_TAG).commit();
            }
        }
        if (savedInstanceState == null && mShowDialogCallOrigin != null) {
            MessageManager.getInstance().showMessages(this, getAccount(), mShowDialogCallOrigin);
        }
    }

    /**
     * The screen's layout, with a fragment container; 0 for none.
     */
    protected int getLayoutId() {
        return R.layout.fragment_shell;
    }

    /**
     * The screen's main fragment, or null when it has none.
     */
    @Nullable
    public EvernoteFragment createFragment() {
        return null;
    }

    /**
     * Arguments given to the main fragment beside the intent's extras.
     */
    @Nullable
    protected Bundle provideExtraFragmentArgs() {
        return null;
    }

    protected void initToolbar() {
        View custom = getHomeCustomView();
        if (mToolbar != null && custom != null) {
            addCustomView(mToolbar, custom);
        }
        getWindow().getDecorView().setOnDragListener((view, event) -> {
            switch (event.getAction()) {
                case android.view.DragEvent.ACTION_DRAG_ENTERED:
                    return handleDragEntered(view, event);
                case android.view.DragEvent.ACTION_DROP:
                    return handleDragDrop(view, event);
                default:
                    return true;
            }
        });
    }

    /** The toolbar is set up once the screen and its subclasses have made their views (the drawer's among them). */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initToolbar();
    }

    /** Puts the screen's custom view into its toolbar. */
    protected void addCustomView(androidx.appcompat.widget.Toolbar toolbar, View view) {
        toolbar.addView(view);
    }

    /** A drag entered the screen; true to keep receiving its events. */
    protected boolean handleDragEntered(View view, android.view.DragEvent event) {
        return true;
    }

    /** Something was dropped on the screen; true when it was taken. */
    protected boolean handleDragDrop(View view, android.view.DragEvent event) {
        return false;
    }

    public void setStatusBarColor() {
    }

    @Nullable
    public EvernoteFragment getMainFragment() {
        return mMainFragment;
    }

    @Nullable
    public EvernoteFragment getFocusedEvernoteFragment() {
        return mMainFragment;
    }

    public java.util.List<EvernoteFragment> getVisibleFragments() {
        java.util.List<EvernoteFragment> fragments = new java.util.ArrayList<>(1);
        if (mMainFragment != null) {
            fragments.add(mMainFragment);
        }
        return fragments;
    }

    /**
     * Gives the status and navigation bars the light grey of the app's screens.
     */
    public void setStatusBarGrayBg() {
        ToolbarUtils.applyWindowColors(this, getResources().getColor(R.color.yxcommon_day_fcfcfc));
    }

    public boolean isVisible() {
        return mVisibleState >= STATE_RESUMED;
    }

    /**
     * True once the screen is finishing or gone.
     */
    public boolean isExited() {
        return mIsExited || isFinishing();
    }

    /**
     * True when another app opened this screen to act for it.
     */
    public boolean isInvokefromThirdParty() {
        return mInvokedFromThirdParty
                || getCallingActivity() != null && !getPackageName().equals(getCallingActivity().getPackageName());
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    public boolean isDrawerOpened() {
        return false;
    }

    public void setActionMode(@Nullable ActionMode actionMode) {
        mActionMode = actionMode;
    }

    public boolean isActionModeStarted() {
        return mActionMode != null;
    }

    /** Ends the action mode, if one is started. */
    public void dismissActionMode() {
        if (mActionMode != null) {
            ActionMode actionMode = mActionMode;
            mActionMode = null;
            actionMode.finish();
        }
    }

    public void setActionModeTitle(CharSequence title) {
        if (mActionMode != null) {
            mActionMode.setTitle(title);
        }
    }

    /**
     * A fragment of this screen has made its view; screens set up the toolbar and state that depend on it.
     */
    protected void onFragmentViewCreated(FragmentManager fm, EvernoteFragment fragment, View view,
                                         @Nullable Bundle savedInstanceState) {
    }

    /** Shows a full-screen message of the comm engine over this screen (other placements are the fragments'). */
    public boolean show(Placement placement, String contentHtml, MessageCallback callback) {
        if (placement != Placement.FULLSCREEN) {
            return false;
        }
        Intent intent = new Intent(this, CommEngineMessageActivity.class);
        intent.putExtra("EXTRA_PLACEMENT", placement.getValue());
        intent.putExtra("EXTRA_HTML_CONTENT", contentHtml);
        startActivity(intent);
        return true;
    }

    /** Closes the full-screen message that show() opened. */
    public boolean dismissMessage(Placement placement) {
        if (placement != Placement.FULLSCREEN) {
            return false;
        }
        LocalBroadcastManager.getInstance(Evernote.getAppContext())
                .sendBroadcast(new Intent("DISMISS_FULLSCREEN_COMM_ENGINE_MSG"));
        return true;
    }

    public void showingContextMenu(EvernoteFragment fragment) {
        mContextMenuFragment = fragment;
    }

    /**
     * Shows the current account's data again.
     */
    protected void refreshActivity() {
    }

    @Override
    public void onActiveAccountChanged(Account account) {
        super.onActiveAccountChanged(account);
        refreshActivity();
    }

    /**
     * The sync broadcasts this screen hears while shown.
     */
    public void setSyncIntentFilter(@Nullable IntentFilter intentFilter) {
        if (intentFilter == null) {
            return;
        }
        mSyncIntent = intentFilter;
        intentFilter.addAction("com.obnevio.action.SYNC_DONE");
        intentFilter.addAction("com.obnevio.action.SYNC_ERROR");
        intentFilter.addAction("com.obnevio.action.CHUNK_DONE");
        intentFilter.addAction("com.obnevio.action.NOTE_UPLOADED");
    }

    /**
     * Hands a sync broadcast to the main fragment; true when it took it.
     */
    public boolean handleSyncEvent(Context context, Intent intent) {
        return mMainFragment != null && mMainFragment.handleExternalIntent(context, intent);
    }

    public void handleFragmentAction(@Nullable Fragment fragment, Intent intent) {
        handleFragmentAction(fragment, intent, 0, null);
    }

    /**
     * A fragment asks its screen to act: "ACTION_FRAGMENT_FINISHED" closes the screen with the fragment's result,
     * an intent that names only a fragment id (the drawer's) goes to the phone's main screen, which shows that
     * fragment, any other intent is started (for a result when {@code requestCode} is set, which comes back to the
     * fragment that asked, where there is one).
     */
    public void handleFragmentAction(@Nullable Fragment fragment, Intent intent, int requestCode,
                                     @Nullable Bundle extras) {
        if ("ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
            if (fragment instanceof EvernoteFragment) {
                EvernoteFragment finished = (EvernoteFragment) fragment;
                // A fragment that keeps no result of its own leaves the one the screen may hold.
                if (finished.getResultCode() != RESULT_CANCELED || finished.getResultIntent() != null) {
                    setResult(finished.getResultCode(), finished.getResultIntent());
                }
            }
            finish();
            return;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (intent.getComponent() == null && intent.getAction() == null && intent.hasExtra("FRAGMENT_ID")) {
            intent.setClass(this, NewPhoneMainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (requestCode != 0 && fragment != null) {
            startActivityFromFragment(fragment, intent, requestCode);
        } else if (requestCode != 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Dialogs that this screen doesn't build come from its main fragment, or, on a screen that shows its
     * fragments itself, from the one that asked for it (else the one shown), with the object id the dialog was shown
     * with.
     */
    @Override
    protected Dialog buildDialog(int id) {
        if (id == 828) {
            // the progress dialog that the screens show while they wait for the service
            return buildProgressDialog(getString(R.string.processing), false);
        }
        BetterFragment<?> fragment = mMainFragment != null ? mMainFragment
                : getDialogFragment(id) != null ? getDialogFragment(id) : shownFragment();
        if (id != 829 && id != 826 && fragment != null) {
            return fragment.buildDialog(id, getDialogObjectId(id));
        }
        return super.buildDialog(id);
    }

    @Nullable
    private EvernoteFragment shownFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EvernoteFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (EvernoteFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The dialog {@code id} for one object of a list; this screen's dialogs take no object.
     */
    protected Dialog buildDialog(int id, int objectIndex, FragmentManager fragmentManager) {
        return buildDialog(id);
    }

    /**
     * The dialog {@code id} for one object of a list; subclasses whose fragments build such
     * dialogs hand them on, this screen builds the plain dialog.
     */
    protected Dialog buildDialog(int id, int objectIndex) {
        return buildDialog(id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisibleState = STATE_STARTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVisibleState = STATE_RESUMED;
        setSyncIntentFilter(mSyncIntent);
        registerReceiver(mSyncReceiver, mSyncIntent);
    }

    @Override
    protected void onPause() {
        mVisibleState = STATE_STARTED;
        try {
            unregisterReceiver(mSyncReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        mVisibleState = STATE_STOPPED;
        super.onStop();
    }

    @Override
    public void finish() {
        mIsExited = true;
        super.finish();
    }
}
