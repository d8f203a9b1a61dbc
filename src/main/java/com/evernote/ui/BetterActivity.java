/*
 * Base screen that finishes itself with a toast when its account is invalid and a login is
 * required. It wraps content views in a toolbar layout that has a progress bar, and it tracks
 * whether the soft keyboard is visible. Numbered dialogs are shown and removed through messages to
 * a handler: betterShowDialog asks buildDialog, which subclasses override, for a fresh dialog for
 * the id and keeps it in mDialogsShowing, and betterRemoveDialog dismisses it. Once onDestroy sets
 * mbIsExited, queued dialog messages and new dialog fragments are ignored and all tracked dialogs
 * are dismissed.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.evernote.PreferenceRegistry;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.evernote.util.KeyboardVisibilityDetector;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.util.HashMap;

/**
 * Base activity with common dialog, action bar and soft keyboard support.
 */
public class BetterActivity extends ENActivity implements ActionBarInterface, KeyboardVisibilityDetector.KeyboardStateListener, ActivityExitable {

  /**
   * Message codes for mParentHandler; arg1 carries the dialog id, and arg2 is unused.
   */
  private static final int MSG_SHOW_DIALOG = 1;
  private static final int MSG_REMOVE_DIALOG = 2;
  protected static final Logger2 LOGGER = Logger2.create(BetterActivity.class);
  private SmoothProgressBar mSmoothProgressBar = null;
  protected KeyboardVisibilityDetector mKeyboardHelper;
  protected boolean mIsKeyboardVisible = false;
  /**
   * Set at the start of onDestroy; the handler and showDialogFragment check it, and isExited
   * reports it.
   */
  protected boolean mbIsExited = false;
  /** Posts work to the main thread for this screen and its subclasses. */
  protected final Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Dialogs by id. An entry can outlive its dialog's visibility, because only a dialog that is
   * still showing gets removed.
   */
  protected HashMap<Integer, Dialog> mDialogsShowing = new HashMap<>();
  protected Toolbar mToolbar;

  /**
   * Created without a Looper, so it uses the Looper of the thread that constructs the activity;
   * dialogs are built and shown there, after the current message finishes.
   */
  protected Handler mParentHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      LOGGER.debug("mParentHandler - msg.what::=" + msg.what + " mbIsExited=" + mbIsExited + " finishing=" + isFinishing(), null);

      // Don't do anything if the activity is finishing
      if (mbIsExited || isFinishing()) {
        LOGGER.debug("mParentHandler - returning", null);
        return;
      }


      Dialog d;
      switch (msg.what) {
        // Showing an id replaces any showing dialog for that id, so repeat calls leave one
        // instance. If buildDialog returns null, nothing new is stored, and an old entry that was
        // not showing stays in the map.
        case MSG_SHOW_DIALOG: {
          // find dialog and dismiss it
          d = mDialogsShowing.get(msg.arg1);
          if ((d != null) && (d.isShowing())) {
            LOGGER.debug("mParentHandler - remove dialog: " + d, null);
            d.dismiss();
            mDialogsShowing.remove(msg.arg1);
          }

          // create
          d = buildDialog(msg.arg1);
          if (d == null) {
            LOGGER.debug("mParentHandler - show dialog, dialog is null", null);
            return;
          }

          LOGGER.debug("mParentHandler - showing dialog: " + d, null);

          // show
          d.show();
          mDialogsShowing.put(msg.arg1, d);
          break;
        }
        case MSG_REMOVE_DIALOG:
          // Removing an unknown id or a dialog already dismissed does nothing, and the latter's
          // entry stays in the map.
          d = mDialogsShowing.get(msg.arg1);
          if (d == null) {
            LOGGER.debug("mParentHandler - remove dialog, dialog is null", null);
            return;
          }

          if (!d.isShowing()) {
            LOGGER.debug("mParentHandler - remove dialog, dialog is not showing", null);
            return;
          }

          LOGGER.debug("mParentHandler - remove dialog: " + d, null);
          d.dismiss();
          mDialogsShowing.remove(msg.arg1);
          break;
      }
    }
  };

  /**
   * Subclasses return false to stay open without a valid account; onCreate and onResume both check
   * this.
   */
  protected boolean isLoginRequired() {
    return true;
  }

  private void setKeyboardListener() {
    // setContentView calls this every time, so the guard keeps a single detector and listener.
    if (mKeyboardHelper != null) {
      return;
    }

    mKeyboardHelper = new KeyboardVisibilityDetector(this);

    mKeyboardHelper.addListener(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // finish only schedules the close, so the rest of onCreate, including subclass code after
    // super.onCreate, still runs.
    if (!getAccount().isValid() && isLoginRequired()) {
      ToastUtils.showResourceAtGravity(R.string.active_account_not_found, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
      finish();
    }
    Runnable task = NetworkUtils.TASK;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Repeated on resume, so returning to a screen whose account has become invalid also closes
    // it.
    if (!getAccount().isValid() && isLoginRequired()) {
      ToastUtils.showResourceAtGravity(R.string.active_account_not_found, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
      finish();
    }
  }

  /*********************************************************************************************************
   * Dialog routines
   *********************************************************************************************************/

  public void betterRemoveAllDialogs() {
    LOGGER.debug("betterRemoveAllDialogs", null);

    // Unlike the show and remove calls, this dismisses at once, so it must run on the main thread;
    // on any other thread the checked Exception is thrown unchecked. It also clears entries for
    // dialogs that are no longer showing.
    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
      throw sneakyThrow(new Exception("Must be called from UI Thread"));
    }

    for (Dialog d : mDialogsShowing.values()) {
      if (d != null) {
        if (d.isShowing()) {
          d.dismiss();
        }
      }
    }
    mDialogsShowing.clear();
  }

  public void betterRemoveDialog(int nDialogID) {
    // Only a message is sent here, so any thread may call this; the dismissal happens later on the
    // handler's thread.
    mParentHandler.sendMessage(mParentHandler.obtainMessage(MSG_REMOVE_DIALOG, nDialogID, -1));
  }

  public void betterShowDialog(int nDialogID) {
    mParentHandler.sendMessage(mParentHandler.obtainMessage(MSG_SHOW_DIALOG, nDialogID, -1));
  }

  protected Dialog buildDialog(int nDialogID) {
    // Each id passed to betterShowDialog needs a subclass override; for an unknown id this throws
    // from inside mParentHandler.
    LOGGER.debug("buildDialog id=" + nDialogID, null);

    throw sneakyThrow(new Exception("Dialog with id=" + nDialogID + " not defined"));
  }

  public Dialog buildErrorDialog(String title, String message, String buttonLabel, final boolean finish) {
    // Pressing the button and cancelling the dialog, for example with back, behave alike: the
    // dialog closes and, when finish is true, so does the activity. A null or empty title is left
    // off.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
    }
    builder.setMessage(message);
    final AlertDialog dialog = builder.create();
    dialog.setButton(Dialog.BUTTON_POSITIVE, buttonLabel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (finish) {
          finish();
        }
      }
    });

    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        dialog.dismiss();

        if (finish) {
          finish();
        }
      }
    });

    return dialog;
  }

  public Dialog buildProgressDialog(String message, boolean cancelable) {
    // Cancelling is possible only when cancelable is true, and then it finishes the whole
    // activity, not just the dialog.
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage(message);
    dialog.setIndeterminate(true);
    dialog.setCancelable(cancelable);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        LOGGER.debug("Dialog cancelled, so exit", null);
        BetterActivity.this.finish();
      }
    });

    return dialog;
  }

  /**
   * An error dialog whose positive button only closes it; a neutral button, when labelled, closes it
   * and then runs {@code neutralAction}, if any.
   */
  public Dialog buildErrorNeutralActionDialog(String title, String message, String okText, String neutralText,
                                              final Runnable neutralAction) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
    }
    builder.setMessage(message).setPositiveButton(okText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    if (neutralText != null) {
      builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          if (neutralAction != null) {
            neutralAction.run();
          }
        }
      });
    }
    return builder.create();
  }

  /** Shows the dialog fragment over this screen, unless the screen has already exited. */
  public void showDialogFragment(DialogFragment fragment) {
    if (!mbIsExited && !isFinishing()) {
      // The fragment's class name is its tag, so two fragments of the same class share a tag.
      fragment.show(getSupportFragmentManager(), fragment.getClass().getName());
    }
  }

  /** The view that holds this screen's content. */
  public View getRootView() {
    return findViewById(android.R.id.content);
  }

  /**
   * Returns true if the dialog with the given id is currently showing.
   * @param dialogId id of the dialog
   * @return whether that dialog is showing
   */
  public boolean isDialogShowing(int dialogId) {
    Dialog dialog = mDialogsShowing.get(dialogId);
    if (dialog != null) {
      return dialog.isShowing();
    }
    return false;
  }

  @Override
  public boolean isExited() {
    return mbIsExited;
  }

  public SmoothProgressBar getProgressBar() {
    return mSmoothProgressBar;
  }

  /**
   * Provide an Activity-specific menu resource to be inflated into the action bar.
   *
   * @return The menu resource id, or 0 if there is none
   */
  public int getOptionMenuResId() {
    return 0;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // 0 means no menu; a positive resource id is inflated before delegating to the superclass.
    if (getOptionMenuResId() > 0) {
      getMenuInflater().inflate(getOptionMenuResId(), menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  public void onActionBarHomeIconClicked() {
    onBackPressed();
  }

  @Deprecated
  public View getCustomView() {
    return null;
  }

  @Deprecated
  public View getTitleCustomView() {
    return null;
  }

  @Deprecated
  public View getHomeCustomView() {
    return null;
  }

  public String getTitleText(){
    return getTitle().toString();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebuilds the options menu for the new configuration; onStart does the same.
    refreshActionBar();
  }

  @Override
  public Activity self() {
    return this;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's home/up item is consumed here and acts as back; other items go to the
      // superclass.
      case android.R.id.home:
        onActionBarHomeIconClicked();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStart() {
    super.onStart();
    refreshActionBar();
  }

  @Override
  protected void onDestroy() {
    LOGGER.info("onDestroy()", null);
    // Set before dismissing, so any show or remove message still queued on mParentHandler returns
    // early instead of touching a closing window.
    mbIsExited = true;
    betterRemoveAllDialogs();
    if (mKeyboardHelper != null) {
      mKeyboardHelper.detach();
    }

    int defaultElevation = ToolbarUtils.defaultElevation;
    if (mSmoothProgressBar != null) {
      ViewUtils.removeGlobalLayoutListener(mSmoothProgressBar);
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public Toolbar getToolbar() {
    return mToolbar;
  }

  @Override
  @Deprecated
  public boolean shouldToolbarCastShadow() {
    return true;
  }

  public void refreshActionBar() {
    // Invalidating makes the framework call onCreateOptionsMenu again, which re-inflates
    // getOptionMenuResId.
    invalidateOptionsMenu();
  }

  @Override
  public void setContentView(View view) {
    // Wrap the view in the toolbar layout unless it already has a toolbar placeholder
    if (view.findViewById(R.id.toolbar_placeholder) == null) {
      // The base layout must contain contentLayout; the given view becomes its child, so the
      // toolbar layout surrounds the screen's content.
      super.setContentView(getLayoutInflater().inflate(R.layout.activity_toolbar_base, null));

      FrameLayout contentLayout = (FrameLayout) findViewById(R.id.contentLayout);
      contentLayout.addView(view);
    } else {
      super.setContentView(view);
    }

    setKeyboardListener();
    int defaultElevation = ToolbarUtils.defaultElevation;

    // The bar comes from whichever layout was just set; if it has none, the field is left null,
    // and setSmoothProgressBarVisibility requires it to be non-null.
    SmoothProgressBar progressBar = (SmoothProgressBar)findViewById(R.id.smooth_progress_bar);
    if(progressBar!=null) {
      progressBar.setSmoothProgressDrawableColor(getResources().getColor(R.color.new_evernote_green));
      progressBar.setIndeterminate(true);
    }
    mSmoothProgressBar = progressBar;
  }

  @Override
  public void onSoftKeyboardStateChanged(boolean visible) {
    mIsKeyboardVisible = visible;
  }

  @Override
  public void setContentView(int layoutResID) {
    // Inflated without a parent and passed to setContentView(View), so layout resources get the
    // same toolbar wrapping and setup.
    setContentView(getLayoutInflater().inflate(layoutResID, null));
  }

  protected void setSmoothProgressBarVisibility(boolean show){
    // The test preference forces the bar visible whatever the caller asks; bringToFront keeps a
    // shown bar above its sibling views.
    if (PreferenceRegistry.TestPrefs.testPrefAlwaysLoading.value()) {
      show = true;
    }
    mSmoothProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);

    if(show)
      mSmoothProgressBar.bringToFront();
  }

  public boolean isSoftKeyboardVisible() {
    return mIsKeyboardVisible;
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so the original Throwable is thrown as is. The
    // RuntimeException return type is never produced; it only lets callers write throw
    // sneakyThrow(...) so the compiler treats that statement as ending the method.
    throw (T) thrown;
  }
}
