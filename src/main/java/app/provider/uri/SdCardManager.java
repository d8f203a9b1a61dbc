/*
 * Tracks whether external storage is usable by listening for media and USB mass storage
 * broadcasts, and turns that state into status text and dialogs. The receiver registered in the
 * private constructor updates the mounted flag and stores the last unmount time in app
 * preferences. On UMS_CONNECTED it also starts a 30-second wait thread, and on every event except
 * a mount it closes account databases. isSdCardReady combines a UMS connection seen within 30
 * seconds, an unmount stored within 20 seconds, and the mounted flag. The static fields
 * wasUnmounted and umsConnectedTime are shared across instances.
 */
package app.provider.uri;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import android.utils.ContextExtensionsKt;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.io.File;

import logging.Logger2;

public class SdCardManager {
  protected static final Logger2 log = Logger2.forClass(SdCardManager.class);

  /**
   * Lazily set by getInstance; from() goes through Global2 instead and never reads this field.
   */
  private static SdCardManager instance = null;

  protected Context context= null;
  /**
   * While false, checkForRecentUnmount reads the stored unmount time. It starts false in each
   * process and is set true after every handled event, so within one process only the first checks
   * consult preferences.
   */
  protected static boolean wasUnmounted = false;
  /**
   * Time in milliseconds of the last UMS_CONNECTED event, where 0 means none. A nonzero value less
   * than 30000 ms old makes isSdCardReady false and getSdCardStatus report checking.
   */
  protected static long umsConnectedTime = 0L;
  /**
   * Pending wait started by UMS_CONNECTED; mount events cancel it with a broadcast, and other
   * media events cancel it without one.
   */
  protected UnmountWaitThread unmountWaiter = null;
  /**
   * Starts true, so before any event readiness rests only on the two time checks.
   */
  private boolean mounted = true;


  /**
   * Not cancelable, so the caller must dismiss it.
   */
  public static ProgressDialog createCheckingDialog(Activity activity) {
    ProgressDialog dialog = new ProgressDialog(activity);
    dialog.setMessage(activity.getString(R.string.checking_sdcard));
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);
    return dialog;
  }

  /**
   * Waits up to timeoutMs after a UMS connection; if nothing cancels it, it broadcasts
   * SD_CARD_STILL_MOUNTED to report that no unmount followed.
   */
  private class UnmountWaitThread extends Thread {
    private long timeoutMs = 0L;
    private boolean canceled = false;

    public UnmountWaitThread(long timeoutMs) {
      this.timeoutMs = timeoutMs;
    }

    /**
     * Both cancel and run are synchronized on this thread, so a cancel that comes before run takes
     * the monitor makes run skip the wait and the cleanup entirely.
     */
    public synchronized void cancel() {
      log.debug("cancel()", null);
      canceled = true;
      notify();
    }

    @Override
    public synchronized void run() {
      log.debug("run() start", null);
      if (!canceled) {
        try {
          log.debug("waiting for unmount events ###############", null);
          // Synchronized on this thread object so cancel's notify reaches this wait; the wait
          // ends early on cancel and otherwise after timeoutMs.
          wait(timeoutMs);
        } catch (InterruptedException e) {
          // ignore
        }
        log.debug("wait over canceled=" + canceled + " #############", null);
        // A canceled wait sends nothing here, because the mount branch of the receiver sends its
        // own broadcast.
        if (!canceled) {
          ContextExtensionsKt.sendEvernoteBroadcast(context, new Intent(SD_CARD_STILL_MOUNTED));
        }

        // Clears the outer reference and the UMS time, unless a newer wait has replaced this one
        // (a wait canceled by a media event finds the reference already null), so the card counts
        // as ready again without a MOUNTED or UMS_DISCONNECTED event.
        if (unmountWaiter == this || unmountWaiter == null) {
          unmountWaiter = null;
          umsConnectedTime = 0L;
        }
        log.debug("run() end", null);
      }
    }
  }

  private SdCardManager(Context context) {
    this.context = context;
    log.debug("Register SD Card Receiver ++++++++++++++++++++", null);

    // Media actions carry a file URI, so this filter needs the file scheme to match them.
    IntentFilter f = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
    f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    f.addAction(Intent.ACTION_MEDIA_REMOVED);
    f.addAction(Intent.ACTION_MEDIA_MOUNTED);
    f.addAction(Intent.ACTION_MEDIA_SHARED);
    f.addDataScheme("file");
    context.registerReceiver(receiver, f);

    // UMS intents carry no data, and a filter with a data scheme would not match them, hence this
    // separate filter.
    f = new IntentFilter("android.intent.action.UMS_CONNECTED");
    f.addAction("android.intent.action.UMS_DISCONNECTED");
    context.registerReceiver(receiver, f);
  }

  /**
   * Passes the application context to Global2, so the result does not depend on which activity
   * calls.
   */
  public static synchronized SdCardManager from(Context context) {
    return Global2.sdCardManager(context.getApplicationContext());
  }

  /**
   * Uses the application context so the receivers registered in the constructor outlive any single
   * activity.
   */
  public static synchronized SdCardManager getInstance(Context context) {
    if (instance==null) {
      instance = new SdCardManager(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * The message is computed once at creation; both OK and cancel dismiss the dialog and then
   * finish the activity.
   */
  public static AlertDialog createErrorDialog(final Activity activity) {
    final AlertDialog dialog = new AlertDialog.Builder(activity)
      .setTitle(R.string.sdcard_error)
      .setMessage(getSdCardStatus(activity))
      .create();
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        NetworkUtils.finishActivity(activity);
      }
    });

    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        dialog.dismiss();
        NetworkUtils.finishActivity(activity);
      }
    });
    return dialog;
  }

  /**
   * Precedence: a recent UMS connection gives checking, a not-ready card gives not reachable, and
   * otherwise the storage state is mapped. For example, a UMS event 10 s earlier returns checking
   * whatever the state. The result is null for "mounted" or any unlisted state.
   */
  public static String getSdCardStatus(Context context) {
    String message = null;
    SdCardManager sdCardManager = SdCardManager.from(context);
    if (umsConnectedTime > 0L && System.currentTimeMillis() - umsConnectedTime < 30000L) {
      log.debug("getSDCardStatus returning checking because of recent UMS_CONNECTED event", null);
      message = sdCardManager.context.getString(R.string.checking_sdcard);
    } else {
      SdCardManager instance = SdCardManager.from(Evernote.getAppContext());
      if (instance == null || !instance.isSdCardReady()) {
        message = sdCardManager.context.getString(R.string.sd_not_reachable);
      } else {
        String sdStatus = null;
        try {
          // On failure sdStatus stays null and falls through to the not-reachable message.
          sdStatus = Environment.getExternalStorageState();
        } catch (Exception e) {
          log.error("getSDCardStatus - exception thrown in Environment.getExternalStorageState(): ", e);
          ErrorReporter.report(e);
        }
        if (!TextUtils.isEmpty(sdStatus)) {
          if ("checking".equals(sdStatus)) {
            message = sdCardManager.context.getString(R.string.preparing_sdcard);
          } else if ("shared".equals(sdStatus) || "mounted_ro".equals(sdStatus)) {
            // A read-only mount gets the same text as shared storage.
            message = sdCardManager.context.getString(R.string.sd_not_reachable);
          } else if ("removed".equals(sdStatus) || "unmounted".equals(sdStatus) ||
                     "unmountable".equals(sdStatus) || "nofs".equals(sdStatus) ||
                     "bad_removal".equals(sdStatus)) {
            // Every state in this group means no usable media, so all share one message.
            message = sdCardManager.context.getString(R.string.no_sdcard_found);
          } else if ("mounted".equals(sdStatus)) {
          } else {
          }
          log.info("getSDCardStatus()::" + sdStatus + "::noStorageText=" + message, null);
        } else {
          message = sdCardManager.context.getString(R.string.sd_not_reachable);
        }
      }
    }

    return message;
  }

  /**
   * Example: UMS_CONNECTED at time t makes a call at t+29999 return false, while a call at t+30000
   * moves on to the unmount check. An unmount stored at t makes a call at t+5000 return false.
   */
  public boolean isSdCardReady() {
    if (umsConnectedTime > 0L && System.currentTimeMillis() - umsConnectedTime < 30000L) {
      log.debug("isMounted returning false because of recent UMS_CONNECTED event", null);
      return false;
    }

    boolean unmounted = checkForRecentUnmount();
    if (unmounted) {
      log.debug("return isMounted=false because of recent mount activity", null);
      return false;
    }

    boolean isMounted = mounted;

    return isMounted;
  }

  /**
   *
   * @return true iff there was a recent unmount or attempt to unmount
   */
  synchronized private boolean checkForRecentUnmount() {
    // Example: a stored time 5000 ms old returns true and logs a wait of 15000. A time 25000 ms
    // old, or no stored time, sets wasUnmounted so later calls skip the read.
    boolean ret = false;

    if (!wasUnmounted) {
    long lastUnmountMS = AppPreferences.getAppPreferences(context)
            .getLong("LAST_UNMOUNT_MS", 0L);
    if (lastUnmountMS > 0L) {
      long delta = System.currentTimeMillis() - lastUnmountMS;
      if (delta < 20000L) {
        log.debug("RECENT UNMOUNT ACTIVITY DETECTED!!!!! wait time: "
              + (20000L - delta), null);
        ret = true;
      } else {
        wasUnmounted = true;
      }
    } else {
      wasUnmounted = true;
    }
      log.debug("checkForRecentUnmount() end", null);
    }
    return ret;
  }

  /**
  * update the mount state
  */
  protected synchronized void setMounted(boolean m) {
    log.debug("updateMountState() mounted=" + m, null);
    this.mounted = m;
  }

  /**
   * Field initializers run before the constructor body, so this is set before registerReceiver
   * uses it.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Events that carry data must point at the external storage root; data-less UMS intents skip
      // these checks.
      final Uri data = intent.getData();
      if (data != null) {
        final String path = data.getSchemeSpecificPart();
        if (path != null) {
          if (path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            // path is on external storage
          } else {
            log.debug("Mount event for non-sdcard path " + path + ", do nothing", null);
            return;
          }
        }
        // Needs an exact root match, so a subdirectory path that passed the contains check is
        // dropped here.
        if (!isSdCardUri(data)) {
          log.debug("event is not for quillbook sdcard", null);
          return;
        }
      }

      // A mount or UMS disconnect restores readiness and clears the stored unmount time. It
      // cancels any pending wait and broadcasts that the card is still mounted, then returns
      // before any database is closed.
      if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) ||
          UMS_DISCONNECTED.equals(intent.getAction())) {
        log.debug("SD CARD IS MOUNTED AGAIN action=" + intent.getAction() + " !!!!!!!!!!!!!!!!!!!!!!!", null);
        setMounted(true);
        wasUnmounted = true;
        AppPreferences.getAppPreferences(context).edit().remove("LAST_UNMOUNT_MS").apply();
        if (unmountWaiter != null) {
          unmountWaiter.cancel();
          unmountWaiter = null;
          ContextExtensionsKt.sendEvernoteBroadcast(SdCardManager.this.context, new Intent(SD_CARD_STILL_MOUNTED));
        }
        return;
      } else if (UMS_CONNECTED.equals(intent.getAction())) {
          log.debug("POSSIBLY UNMOUNTING THE SD CARD  action=" + intent.getAction() + " !!!!!!!!!!!!!!!!!!!!!!!", null);
          // Any earlier waiter is not canceled; its run only clears the reference when it is still
          // the current one or null.
          umsConnectedTime = System.currentTimeMillis();
          unmountWaiter = new UnmountWaitThread(30000L);  // 30 sec.
          unmountWaiter.start();
      } else {
        // Eject, unmounted, removed and shared events mark the card unavailable and store the time
        // that checkForRecentUnmount reads.
        setMounted(false);
        if (unmountWaiter != null) {
          unmountWaiter.cancel();
          unmountWaiter = null;
        }
        AppPreferences.getAppPreferences(context).edit().putLong("LAST_UNMOUNT_MS", System.currentTimeMillis()).apply();
      }
      log.debug("UNMOUNTING THE SD CARD  action=" + intent.getAction() + " !!!!!!!!!!!!!!!!!!!!!!!", null);
      try {
          // A failure here is ignored so that the store closing below still runs.
          AccountUtils.closeAllDatabases();
      } catch (Exception e) {
      }

      try {
        // Stores are closed off the receiver thread; one Throwable ends the loop for the remaining
        // accounts and is logged.
        Thread t = new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              for (final Account crossLinkedAccount : Global2.accountManager().getAccounts()) {
                UserDirectoryResolver.closeStore(crossLinkedAccount);
              }
            } catch (Throwable throwable) {
              log.error("sdcard:closedatastore", throwable);
            }
          }
        });
        t.start();
        log.debug("Called close on Thumbnail DB!!!!!!!!!!!!!!!!!!!!!!!", null);
      } catch (Exception e) {
      }
      // Stops checkForRecentUnmount from reading the time just stored; readiness then follows the
      // mounted flag.
      wasUnmounted = true;
    }
  };

  public static boolean isSdCardUri(Uri uri) {
    try {
      File nativeStorage = Environment.getExternalStorageDirectory();

      String externalStoragePath = uri.toString();
      if (externalStoragePath.indexOf("file:///") != -1) {
        externalStoragePath = externalStoragePath.substring(7);
      }

      log.debug("quillbook path = " + nativeStorage.toString() + " sdcard file = " + externalStoragePath, null);

      if (externalStoragePath.equalsIgnoreCase(nativeStorage.toString())) {
        return true;
      }
    } catch (Exception e) {
      return false;
    }

    return false;
  }

  /**
   * An empty action returns true. An unmount-type action returns true unless its data names a
   * non-root path. Every other action returns false, including SD_CARD_STILL_MOUNTED and
   * UMS_CONNECTED.
   */
  public static boolean isRelevantUnmountIntent(Intent intent) {
    String action = intent.getAction();
    if (TextUtils.isEmpty(action)) {
      // Couldn't figure out the event, can't ignore it.
      return true;
    }

    if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
        Intent.ACTION_MEDIA_EJECT.equals(action) ||
        Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) ||
        Intent.ACTION_MEDIA_REMOVED.equals(action) ||
        Intent.ACTION_MEDIA_SHARED.equals(action) ||
        Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action)) {
      // check uri path from intent and look for the app's path
      Uri uri = intent.getData();
      if (uri != null && !isSdCardUri(uri)) {
        log.error("Path is not used by Quillbook", null);
        return false;
      }

      return true;
    }

    return false;
  }

  /**
   * Uses the same two-filter split as the constructor: the second filter has no data scheme, so it
   * matches the data-less app broadcast and UMS_CONNECTED. The caller owns unregistering br.
   */
  public static void registerMountReceiver(Activity activity, BroadcastReceiver br) {
    IntentFilter f = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
    f.addAction(Intent.ACTION_MEDIA_EJECT);
    f.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    f.addAction(Intent.ACTION_MEDIA_REMOVED);
    f.addAction(Intent.ACTION_MEDIA_SHARED);
    f.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
    f.addDataScheme("file");
    activity.registerReceiver(br, f);

    f = new IntentFilter(SD_CARD_STILL_MOUNTED);
    f.addAction(UMS_CONNECTED);

    activity.registerReceiver(br, f);
  }

  private static final String UMS_CONNECTED = "android.intent.action.UMS_CONNECTED";
  private static final String UMS_DISCONNECTED = "android.intent.action.UMS_DISCONNECTED";
  /**
   * Sent when a UMS wait times out or when a mount cancels a pending wait.
   */
  public static final String SD_CARD_STILL_MOUNTED = "com.evernote.SD_CARD_STILL_MOUNTED";

  /**
   * Reports true when no manager can be obtained.
   */
  public static boolean isMounted(Context context) {
    SdCardManager instance = SdCardManager.from(context.getApplicationContext());
    if (instance != null) {
      return instance.isSdCardReady();
    }
    log.debug("isMounted=true - no manager", null);
    return true;
  }
}
