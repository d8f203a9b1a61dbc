/*
 * Hosts a note view fragment and, when the layout has a note list slot and a note list fragment
 * exists, a collapsible note list ("gallery") that sits on the right in landscape and below in
 * portrait. One container, noteListRight, serves both slots by taking on the layout params and id
 * captured in onCreate, and currentShadow and currentMoreButton are switched to match the slot in
 * use. On phones and in full screen the list is an overlay toggled by the more-notes button, which
 * scheduleAutoHide shows and a 5-second runnable on the handler fades out. noteListUpdated enables
 * the gallery only when the list holds more than one note. Dialog ids, menus, sync events and
 * activity results are routed to the fragments.
 */
package com.evernote.ui.tablet;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.gestureframework.EAbsoluteLayout;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.util.IntentShareHelper;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public abstract class NoteViewActivity extends EvernoteFragmentActivity implements NoteListFragment.RowLoader
{
    protected static final Logger2 LOG = Logger2.create(NoteViewActivity.class);
    /**
     * Runs the auto-hide timer and the work posted by noteListUpdated; it is created with the
     * activity, so it runs them on the thread that constructed the activity.
     */
    protected Handler handler = new Handler();
    NoteViewFragment noteViewFragment = null;
    NoteListFragment noteListFragment = null;
    /**
     * Single note list container used for both slots: in landscape it takes the right slot's
     * params and id, in portrait those of the removed bottom placeholder.
     */
    ViewGroup noteListRight = null;
    /**
     * Shadow of whichever slot noteListRight currently occupies; setNoteListVisible shows and
     * hides it together with the list.
     */
    View currentShadow = null;
    View rightShadow = null;
    View bottomShadow = null;
    protected ImageView moreNotesRightButton;
    protected ImageView moreNotesBottomButton;
    /**
     * More-notes button of the current slot; it starts as the right button and is switched by
     * applyLandscapeLayout and applyPortraitLayout. The _ls icons are used whenever it is the
     * right button.
     */
    protected ImageView currentMoreButton;
    protected TextView hideView;
    /**
     * -1 means the base layout's padding has not been captured yet; setFullScreen captures all
     * four values on its first real change, so leaving full screen restores the original padding.
     */
    int savedPaddingTop = -1;
    int savedPaddingBottom = -1;
    int savedPaddingLeft = -1;
    int savedPaddingRight = -1;
    /**
     * While true, the more-notes button and the overlay list stay off; noteListUpdated clears it
     * once the list holds two or more notes, and an ACTION_VIEW launch or a list of one note sets
     * it again.
     */
    boolean galleryDisabled = true;
    /**
     * When false, scheduleAutoHide and showNoteList return without doing anything.
     */
    boolean autoHideEnabled = true;

    /**
     * Layout params and id of each slot, read in onCreate before anything changes them. rightId
     * equals R.id.note_list_right and bottomId equals R.id.note_list_bottom, since each was read
     * from the view found by that id.
     */
    ViewGroup.LayoutParams rightLayoutParams = null;
    int rightId = 0;
    ViewGroup.LayoutParams bottomLayoutParams = null;
    int bottomId = 0;

    protected boolean fullScreen = false;
    /**
     * Fade used to hide the more-notes button; its end listener sets the button GONE, because the
     * animation alone does not change the view's visibility.
     */
    protected Animation hideAnimation = null;
    /**
     * Created only when both hideView and noteListFragment exist, the same condition under which
     * GestureTouchListener, which reads it, is attached.
     */
    protected GestureDetector gestureDetector = null;

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        mShowDialogCallOrigin = MessageCardPolicy.MessageTrigger.IN_NOTE;
        LOG.debug("onCreate()", null);
        super.onCreate(savedInstance);
        setContentView(R.layout.note_view_activity_tablet);

        EAbsoluteLayout base = (EAbsoluteLayout) findViewById(R.id.activity_base_layout);
        noteListRight = findViewById(R.id.note_list_right);

        Intent in = getIntent();
        // The flag is written into the activity's own intent before
        // NoteViewFragment.newInstance(in) is called, so the fragment receives it.
        in.putExtra("FULL_SCREEN_ONLY", true);

        // On a fresh start only the note view fragment is added, tagged NOTE_VIEW. On a restore
        // the fragment manager has already re-created the fragments, so they are looked up by tag,
        // because adding them again would create duplicates.
        if (savedInstance == null) {
            LOG.debug("onCreate() - (savedInstance == null)", null);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            noteViewFragment = NoteViewFragment.newInstance(in);
            ft.add(R.id.fragment_container, noteViewFragment, "NOTE_VIEW");
            galleryDisabled = true;
            ft.commit();
        } else {
            LOG.debug("onCreate() - (savedInstance != null)", null);
            try {
                // In this class noteListFragment is assigned only here, so without a restored
                // NOTE_LIST fragment it stays null and the gallery listeners and layout switching
                // below stay off.
                noteViewFragment = (NoteViewFragment)getSupportFragmentManager().findFragmentByTag("NOTE_VIEW");
                noteListFragment = (NoteListFragment)getSupportFragmentManager().findFragmentByTag("NOTE_LIST");
                LOG.debug("onCreate() - mNoteViewFragment=" + noteViewFragment, null);
                Bundle extras = in.getExtras();
                if (extras != null) {
                    LOG.debug("onCreate() - extras != null", null);
                    Intent noteListIntent = extras.getParcelable("NOTE_LIST_INFO");
                    LOG.debug("onCreate() - noteListIntent=" + noteListIntent, null);
                    if (noteListFragment != null) {
                        // POSITION defaults to 0 when absent; the activity passes itself, a
                        // RowLoader, as the fragment's position resolver.
                        noteListFragment.setSelectedItem(extras.getInt("POSITION", 0), null);
                        LOG.debug("Setting NoteListListener", null);
                        noteListFragment.setPositionResolver(this);
                        // The fragment applies its override intent as its filter in onActivityCreated, which follows.
                        noteListFragment.setOverrideIntentAndCheck(noteListIntent);
                    }
                }
            }
            catch (Exception e) {
                // Any failure here, such as a failed cast, is only logged; the fragment fields
                // keep whatever was assigned before it.
                LOG.debug("Exception (possibly valid) while trying to restore references to fragments", e);
            }

        }

        // noteListRight is null when the layout has no note list slot; then only the note view
        // fragment is used, and it becomes the main fragment.
        if (noteListRight != null) {
            rightLayoutParams = noteListRight.getLayoutParams();
            rightId = noteListRight.getId();
            currentShadow = rightShadow = findViewById(R.id.right_shadow);
            currentMoreButton = moreNotesRightButton = (ImageView)findViewById(R.id.more_notes_right_button);
            View bottomList = findViewById(R.id.note_list_bottom);
            if (bottomList != null) {
                bottomLayoutParams = bottomList.getLayoutParams();
                bottomId = bottomList.getId();
                // The bottom placeholder is removed once its params and id are saved, which leaves
                // noteListRight as the only list container; in portrait it takes those saved
                // values. The bottom shadow and bottom button are looked up only when that
                // placeholder exists.
                ViewGroup parent = (ViewGroup)bottomList.getParent();
                parent.removeView(bottomList);
                bottomShadow = findViewById(R.id.bottom_shadow);
                moreNotesBottomButton = (ImageView)findViewById(R.id.more_notes_bottom_button);
            }
        }
        else {
            mMainFragment = noteViewFragment;
        }

        // A launch with ACTION_VIEW starts with the gallery off and hidden; noteListUpdated may
        // still enable it later.
        if (Intent.ACTION_VIEW.equals(in.getAction())) {
            galleryDisabled = true;
            hideGallery();
        }
        if (noteViewFragment != null) {
            // Closing the note view fragment is turned into logging a close event under
            // getGAName() and finishing this activity.
            noteViewFragment.setFinishInterceptor(new EvernoteFragment.FinishInterceptor() {

                @Override
                public boolean intercept(EvernoteFragment fragment)
                {
                    Tracker2.trackEvent("internal_android_click", NoteViewActivity.this.getGAName(), "close", 0L);
                    finish();
                    return true;
                }
            });
        }

        hideView = (TextView)findViewById(R.id.hide_view);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation){
                if (currentMoreButton != null) {
                    currentMoreButton.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation){}
            @Override
            public void onAnimationStart(Animation animation){}
        });

        // The tap area and the two more-notes buttons get listeners only when a note list fragment
        // exists; each button listener also needs its button to be in the layout.
        if (hideView != null && noteListFragment != null) {
            gestureDetector = new GestureDetector(this, new GalleryGestureListener());
            hideView.setOnTouchListener(new GestureTouchListener(this));
        }

        if (moreNotesBottomButton != null && noteListFragment != null) {
            moreNotesBottomButton.setOnClickListener(new BottomButtonClickListener(this));
        }

        if (moreNotesRightButton != null && noteListFragment != null) {
            moreNotesRightButton.setOnClickListener(new RightButtonClickListener(this));
        }
    }

    /**
     * Taps on hideView drive the overlay. If the button is GONE, it is shown and the 5-second
     * timer starts. If it is VISIBLE and the list is open, hideGallery closes the list, and the
     * final fadeOutMoreButton then cancels the timer and fades the button because the list is now
     * closed. If it is VISIBLE with the list closed, it fades at once. On a tablet outside full
     * screen hideGallery returns early, so the list stays open and no fade starts.
     * GestureTouchListener ignores the return value.
     */
    private class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (currentMoreButton.getVisibility() == View.GONE) {
                // more notes button is hidden, so show it
                scheduleAutoHide();
            } else if (currentMoreButton.getVisibility() == View.VISIBLE) {
                // more notes button is visible
                if (noteListRight.getVisibility() == View.VISIBLE) {
                    // note list is visible, so hide it
                    hideGallery();
                    scheduleAutoHide();
                }
                fadeOutMoreButton();
            }
            return false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (noteViewFragment != null) {
            noteViewFragment.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Preparing the options menu closes the overlay list first.
        hideGallery();

        if (noteViewFragment != null) {
            noteViewFragment.onPrepareOptionsMenu(menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (noteViewFragment != null) {
            noteViewFragment.onCreateOptionsMenu(menu, getMenuInflater());
        }

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing while the gallery is disabled. Otherwise it cancels any pending auto-hide and
     * fades the button only when the list is closed, so an open list keeps its close button on
     * screen; the button becomes GONE when the fade ends.
     */
    protected void fadeOutMoreButton()
    {
        if (!galleryDisabled) {
            handler.removeCallbacks(autoHideRunnable);
            if (noteListRight.getVisibility() != View.VISIBLE) {
                currentMoreButton.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Switches the base layout between full screen and normal; a call with the current value
     * returns at once.
     */
    public void setFullScreen(boolean x)
    {
        if (x == fullScreen) {
            return;
        }
        final View base = findViewById(R.id.activity_base_layout);
        if (savedPaddingTop == -1) {
            savedPaddingTop = base.getPaddingTop();
            savedPaddingBottom = base.getPaddingBottom();
            savedPaddingLeft = base.getPaddingLeft();
            savedPaddingRight = base.getPaddingRight();
        }
        // fullScreen is set before hideGallery runs, because on a tablet hideGallery returns early
        // unless fullScreen is already true.
        fullScreen = x;

        RelativeLayout.LayoutParams fragmentParams = (RelativeLayout.LayoutParams)findViewById(R.id.fragment_container).getLayoutParams();
        if (x) {
            base.setPadding(0, 0, 0, 0);
            hideGallery();
            if (TabletDetector.isTablet()) {
                // In full screen on a tablet, both position rules of the fragment container get -1
                // instead of a note list id.
                fragmentParams.addRule(RelativeLayout.LEFT_OF, -1);
                fragmentParams.addRule(RelativeLayout.ABOVE, -1);
            }
        } else {
            // When leaving full screen, the list and its shadow are shown only on a tablet with
            // the gallery enabled; on phones, or with the gallery disabled, both are hidden.
            if (galleryDisabled || !TabletDetector.isTablet()) {
                fadeOutMoreButton();
                noteListRight.setVisibility(View.GONE);
                currentShadow.setVisibility(View.GONE);
            } else {
                noteListRight.setVisibility(View.VISIBLE);
                currentShadow.setVisibility(View.VISIBLE);
            }
            base.setPadding(savedPaddingLeft, savedPaddingTop, savedPaddingRight, savedPaddingBottom); 
            if (TabletDetector.isTablet()) {
                currentMoreButton.setVisibility(View.GONE);
                if (galleryDisabled) {
                    fragmentParams.addRule(RelativeLayout.LEFT_OF, -1);
                    fragmentParams.addRule(RelativeLayout.ABOVE, -1);
                } else {
                    // Only one of these ids belongs to noteListRight at a time: it carries
                    // note_list_right in landscape and note_list_bottom in portrait, so the
                    // fragment is placed left of the list or above it depending on orientation.
                    fragmentParams.addRule(RelativeLayout.LEFT_OF, R.id.note_list_right);
                    fragmentParams.addRule(RelativeLayout.ABOVE, R.id.note_list_bottom);
                }
            }
        }
    }
    

    /**
     * Posted by scheduleAutoHide with a 5-second delay. It fades through fadeOutMoreButton, so
     * nothing happens if the gallery was disabled or the list was opened in the meantime.
     */
    final Runnable autoHideRunnable = new Runnable() {
        public void run() {
            fadeOutMoreButton();
        }
    };

    protected void scheduleAutoHide()
    {
        if (!autoHideEnabled) {
            return;
        }
        // Removing any pending run first keeps at most one timer; for example, taps at 0 s and at
        // 3 s fade the button at 8 s, not at 5 s.
        handler.removeCallbacks(autoHideRunnable);

        // The button is shown only when it exists, the gallery is enabled, and the device is a
        // phone or in full screen. With the list closed it gets the open icon and the timer; with
        // the list open it gets the close icon and no timer, so it stays until the list is closed.
        if (currentMoreButton != null && !galleryDisabled && (!TabletDetector.isTablet() || fullScreen)) {
            currentMoreButton.setVisibility(View.VISIBLE);
            if (noteListRight.getVisibility() != View.VISIBLE) {
                handler.postDelayed(autoHideRunnable, 5 * 1000);
                if (currentMoreButton == moreNotesRightButton) {
                    currentMoreButton.setImageResource(R.drawable.btn_note_view_open_gallery_ls);
                } else {
                    currentMoreButton.setImageResource(R.drawable.btn_note_view_open_gallery);
                }
            } else {
                if (currentMoreButton == moreNotesRightButton) {
                    currentMoreButton.setImageResource(R.drawable.btn_note_view_close_gallery_ls);
                } else {
                    currentMoreButton.setImageResource(R.drawable.btn_note_view_close_gallery);
                }
            }
        }
    }

    protected void setNoteListVisible(boolean x)
    {
        if (x) {
            noteListRight.setVisibility(View.VISIBLE);
            currentShadow.setVisibility(View.VISIBLE);
        } else {
            noteListRight.setVisibility(View.GONE);
            currentShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the overlay list. It returns unchanged on a tablet outside full screen, with the
     * gallery disabled, with no list container, or when the list is already open.
     */
    protected void showNoteList()
    {
        if (!autoHideEnabled) {
            return;
        }
        
        if ((TabletDetector.isTablet() && !fullScreen) || galleryDisabled || (noteListRight == null) || (noteListRight.getVisibility() == View.VISIBLE)) {
            return;
        }
        // No timer is posted here; if an earlier auto-hide fires later, it finds the list open and
        // leaves the button alone.
        currentMoreButton.setVisibility(View.VISIBLE);
        if (currentMoreButton == moreNotesRightButton) {
            // landscape mode
            currentMoreButton.setImageResource(R.drawable.btn_note_view_close_gallery_ls);
        } else {
            // portrait mode
            currentMoreButton.setImageResource(R.drawable.btn_note_view_close_gallery);
        }
        setNoteListVisible(true);
    }

    /**
     * Closes the overlay list; on a tablet outside full screen the list belongs to the layout and
     * is left as it is.
     */
    protected void hideGallery()
    {
        if (TabletDetector.isTablet() && !fullScreen) {
            return;
        }

        if (noteListRight != null && noteListRight.getVisibility() == View.VISIBLE) {
            setNoteListVisible(false);
            if (currentMoreButton == moreNotesRightButton) {
                // landscape mode
                currentMoreButton.setImageResource(R.drawable.btn_note_view_open_gallery_ls);
            } else {
                // portrait mode
                currentMoreButton.setImageResource(R.drawable.btn_note_view_open_gallery);
            }
            // With the list closed, the button shows the open icon again and gets a fresh 5-second
            // timer.
            scheduleAutoHide();
        }
    }

    @Override
    public EvernoteFragment createFragment()
    {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LOG.info("onActivityResult()::requestCode=" + requestCode + " resultCode=" + resultCode, null);
        // For request 1 with RESULT_OK and data: an intent aimed at NoteViewActivity is handed to
        // the note view fragment; otherwise, if this activity is not the task root, the data
        // becomes its result and it finishes; if it is the task root, the intent is started
        // directly. Request 103 is forwarded to the note view fragment.
        switch(requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (IntentShareHelper.isIntentClassEqualToClass(data, NoteViewActivity.class)) {
                       this.noteViewFragment.launchIntentForResult(data, RESULT_OK);
                    } else if (!isTaskRoot()) {
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        startActivity(data);
                    }
                }
            }
            break;
        case 103:
            if (noteViewFragment != null) {
                noteViewFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }

        // Runs for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        LOG.debug("onResume()", null);
        super.onResume();
        // The layout is reapplied on every resume, so the list slot matches the current
        // orientation whenever the activity returns to the front.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }
    }

    /**
     * Moves the list to the right slot and hands the more-notes button's state from the bottom
     * button to the right one; it does nothing when there is no note list fragment.
     */
    protected void applyLandscapeLayout()
    {
        if (noteListFragment == null) {
            return;
        }

        noteListFragment.onPullRefreshChanged(false);

        View newShadow;

        // Reapplying the saved params and id moves the list without changing its parent;
        // forceLayout requests a new layout pass under the new rules.
        noteListRight.setLayoutParams(rightLayoutParams);
        noteListRight.setId(rightId);
        noteListRight.forceLayout();
        newShadow = rightShadow;

        currentShadow = newShadow;
        currentShadow.setVisibility(noteListRight.getVisibility());
        bottomShadow.setVisibility(View.GONE);

        // Example: if the bottom button was VISIBLE and the list is closed, the right button gets
        // the open icon and scheduleAutoHide restarts its 5-second timer instead of VISIBLE being
        // copied. With the list open, the right button simply takes the old visibility.
        if (moreNotesBottomButton != null) {
            int oldButtonVisibility = moreNotesBottomButton.getVisibility();
            moreNotesBottomButton.setVisibility(View.GONE);
            currentMoreButton = moreNotesRightButton;
            if (noteListRight.getVisibility() == View.VISIBLE) {
                currentMoreButton.setImageResource(R.drawable.btn_note_view_close_gallery_ls);
                currentMoreButton.setVisibility(oldButtonVisibility);
            } else {
                currentMoreButton.setImageResource(R.drawable.btn_note_view_open_gallery_ls);
                if (oldButtonVisibility == View.VISIBLE) {
                    scheduleAutoHide();
                } else {
                    currentMoreButton.setVisibility(oldButtonVisibility);
                }
            }
        }
    }

    /**
     * Mirror of applyLandscapeLayout: the list takes the bottom slot's params and id, and the
     * bottom button takes over the right button's visibility and icon state.
     */
    protected void applyPortraitLayout()
    {
        if (noteListFragment == null) {
            return;
        }

        noteListFragment.onPullRefreshChanged(false);

        View newShadow;

        noteListRight.setLayoutParams(bottomLayoutParams);
        noteListRight.setId(bottomId);
        noteListRight.forceLayout();
        newShadow = bottomShadow;

        currentShadow = newShadow;
        currentShadow.setVisibility(noteListRight.getVisibility());
        rightShadow.setVisibility(View.GONE);

        if (moreNotesRightButton != null) {
            int oldButtonVisibility = moreNotesRightButton.getVisibility();
            moreNotesRightButton.setVisibility(View.GONE);
            currentMoreButton = moreNotesBottomButton;
            if (noteListRight.getVisibility() == View.VISIBLE) {
                currentMoreButton.setVisibility(oldButtonVisibility);
                currentMoreButton.setImageResource(R.drawable.btn_note_view_close_gallery);
            } else {
                currentMoreButton.setImageResource(R.drawable.btn_note_view_open_gallery);
                if (oldButtonVisibility == View.VISIBLE) {
                    scheduleAutoHide();
                } else {
                    currentMoreButton.setVisibility(oldButtonVisibility);
                }                 
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle ibundle)
    {
        LOG.debug("onSaveInstanceState()", null);
        super.onSaveInstanceState(ibundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }

        if (noteViewFragment  != null) {
            noteViewFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void handleFragmentAction(Fragment fragment, Intent data, int resultCode, Bundle fragmentArgs)
    {
        // Only when a note list exists: an intent whose component short class name contains
        // NoteViewActivity is shown in the current note view fragment instead of going to the base
        // class. The match is by substring, so a name such as DrawerTabletNoteViewActivity also
        // matches.
        if (noteListFragment != null) {
            LOG.debug("handleFragmentAction() fragment=" + fragment + " component=" + data.getComponent(), null);
            ComponentName cn = data.getComponent();
            if (cn != null) {
                String className = cn.getShortClassName();
                LOG.debug("handleFragmentAction() shortClassName=" + className, null);
                if ((className != null && className.contains("NoteViewActivity"))) {
                    if (noteViewFragment != null) {
                        noteViewFragment.handleIntent(data);
                        return;
                    }
                }
            }
        }
        super.handleFragmentAction(fragment, data, resultCode, fragmentArgs);
    }

    @Override
    protected void onStart()
    {
        LOG.debug("onStart()", null);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        LOG.debug("onStop()", null);
        super.onStop();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        // Dialog ids are sent to whichever fragment owns the id (its 75 ids from getDialogId()), the note view first; the note
        // list is null-checked before it is asked.
        if ((id >= this.noteViewFragment.getDialogId() && id < this.noteViewFragment.getDialogId() + 75)) {
            this.noteViewFragment.onPrepareDialog(id, dialog);
        } else if ((this.noteListFragment != null) && (id >= this.noteListFragment.getDialogId() && id < this.noteListFragment.getDialogId() + 75)) {
            this.noteListFragment.onPrepareDialog(id, dialog);
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public Dialog buildDialog(int id, int arg)
    {
        LOG.debug("buildDialog id=" + id + ", arg=" + arg, null);
        // Unlike onPrepareDialog and onCreateDialog, both fragments are null-checked here.
        // Example: with a note view base of 1000, id 1074 goes to that fragment, while 1075 is
        // tried against the note list range and then the base class, which receives only the id.
        if ((this.noteViewFragment != null) && (id >= this.noteViewFragment.getDialogId() && id < this.noteViewFragment.getDialogId() + 75)) {
            return this.noteViewFragment.buildDialog(id, arg);
        }
        if ((this.noteListFragment != null) && (id >= this.noteListFragment.getDialogId() && id < this.noteListFragment.getDialogId() + 75)) {
            return this.noteListFragment.buildDialog(id, arg);
        }
        return super.buildDialog(id);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        if ((id >= this.noteViewFragment.getDialogId() && id < this.noteViewFragment.getDialogId() + 75)) {
            return this.noteViewFragment.onCreateDialog(id);
        }
        if ((this.noteListFragment != null) && (id >= this.noteListFragment.getDialogId() && id < this.noteListFragment.getDialogId() + 75)) {
            return this.noteListFragment.onCreateDialog(id);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean handleSyncEvent(Context _context, Intent i)
    {
        LOG.debug("handleSyncEvent()", null);
        // Both fragments receive the sync intent, the note view first; false is returned in every
        // case.
        if (noteViewFragment != null) {
            noteViewFragment.handleExternalIntent(_context, i);
        }
        if (this.noteListFragment != null) {
            this.noteListFragment.handleExternalIntent(_context, i);
        }
        return false;
    }

    @Override
    protected void onDestroy()
    {
        LOG.debug("onDestroy()", null);
        super.onDestroy();
    }

    @Override
    public int noteListUpdated(NoteCursorList noteList, int position, String guidToSelect)
    {
        LOG.debug("noteListUpdated() - helperCount=" + (noteList == null ? "null" : noteList
                .getCount()) + " pos=" + position, null);
        // A null list is only logged. Otherwise the gallery decision is posted to the handler and
        // runs later, using the count at that moment.
        if (noteList != null) {
            final NoteCursorList _noteList = noteList;
            handler.post(new Runnable() {

                @Override
                public void run()
                {
                    // Examples: 0 or 1 note disables the gallery and hides the list; 5 notes on a
                    // phone or in full screen enable it and show the button with its timer; 5
                    // notes on a tablet outside full screen enable it and show the list in place.
                    if (_noteList.getCount() <= 1) {
                        galleryDisabled = true;
                        setNoteListVisible(false);
                        fadeOutMoreButton();
                    } else if (!TabletDetector.isTablet() || fullScreen) {
                        galleryDisabled = false;
                        scheduleAutoHide();
                    } else {
                        galleryDisabled = false;
                        setNoteListVisible(true);
                    }
                    
                }});
        }
        return -1;
    }

    @Override
    public String getGAName() {
        // Also used as the label of the close event tracked in onCreate.
        return "NoteViewActivity";
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }
}
