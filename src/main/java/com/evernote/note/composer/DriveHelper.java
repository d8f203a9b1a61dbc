/*
 * Connects an account's notes to Google Drive by queuing Drive work for each account on a
 * single-threaded executor. Before an action runs, the account's Google name is looked up and an
 * OAuth token is tested. A positive request code from the action makes the thread block until a
 * matching activity result is delivered. The code also launches the installed Drive app for a
 * matched Drive link, accepting it only after checking its package name, SHA-1 certificate hash
 * and, for picking, its version. Status codes sent to DriveCallback.onResult are plain ints: 1 for
 * success, 4 for a network failure, and 2, 3 or 5 for the other failures below.
 */
package com.evernote.note.composer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.richtext.EditorResourceCache;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.obnevio.oldEverTask.R;
import com.google.android.gms.drive.Drive;
import logging.Logger2;
import status.ConnectStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This allows a caller to interact with google drive java api.
 */
public class DriveHelper {

  protected static final Logger2 log = new Logger2(DriveHelper.class.getSimpleName(), null);

  // SHA1 hashes of the certificates used to sign the drive app
  protected static final Set<String> allowedSignatureHashes;
  static {
    // Kept lower-cased because signaturesMatch looks up the lower-cased, colon-separated hex of
    // each certificate digest; the unmodifiable wrapper stops later additions.
    Set<String> tmp = new HashSet<String>() {
      {
        add("38:91:8A:45:3D:07:19:93:54:F8:B1:9A:F0:5E:C6:56:2C:ED:57:88".toLowerCase());
        add("58:E1:C4:13:3F:74:41:EC:3D:2C:27:02:70:A1:48:02:DA:47:BA:0E".toLowerCase());
      }
    };
    allowedSignatureHashes = Collections.unmodifiableSet(tmp);
  }

  /**
   * Created lazily inside signaturesMatch and reused across calls; every use happens while holding
   * lock, since one MessageDigest instance cannot be shared between threads.
   */
  protected static MessageDigest messageDigest;
  protected static final Object lock = new Object();

  protected static AtomicInteger requestCodeCounter = new AtomicInteger(2206);

  /**
   * DriveActions report through this: onResult carries a status code, onUrl comes from the
   * content-resolver picker path, onMetadata comes from fetchFileMetadata, and a non-null getLabel
   * replaces the default auth label in getAuthToken.
   */
  public interface DriveCallback {
    public void onResult(DriveResult result);
    public void onUrl(String url);
    public String getLabel();
    public void onMetadata(Metadata metadata);
  }

  /**
   * Every method ignores its input and getLabel returns null, so getAuthToken falls back to the
   * default auth label.
   */
  public static class NoOpDriveCallback implements DriveCallback {
    @Override
    public void onResult(DriveResult result) {}

    @Override
    public void onUrl(String url) {}

    @Override
    public String getLabel() {
      return null;
    }

    @Override
    public void onMetadata(Metadata metadata) {}
  }

  /**
   * takeAction returning a positive value means "wait for an activity result with this request
   * code"; zero or less ends the action. shouldRequestAuth and getAuthLabel feed connectAccount
   * and connectJavaApi.
   */
  private interface DriveAction {
    String getAuthLabel();

    int takeAction(com.google.android.gms.common.api.GoogleApiClient client);

    boolean shouldRequestAuth();

    void onActivityResult(int requestCode, int resultCode, Intent data);
  }

  /**
   * The context is held weakly so a queued action does not keep an activity alive; getActivity
   * then returns null once it is collected or when the context was not an Activity.
   */
  abstract static class DriveActionBase implements DriveAction {

    private WeakReference<Context> contextRef;
    private DriveCallback callback;

    public DriveActionBase(Context context, DriveCallback callback) {
      this.callback = callback;
      contextRef = new WeakReference<Context>(context);
    }

    @Nullable
    public Activity getActivity() {
      Context context = contextRef.get();
      if (context instanceof Activity) {
        return (Activity) context;
      }

      return null;
    }

    @Nullable
    public DriveCallback getCallback() {
      return callback;
    }

    @Override
    public String getAuthLabel() {
      return "pasted_link_connect";
    }

    @Override
    public boolean shouldRequestAuth() {
      // CleanupCallback instances never request auth; every other action does unless a subclass
      // overrides this.
      return !(this instanceof CleanupCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
  }

  /**
   * status holds one of the int codes above; token is set only by getAuthToken on success.
   */
  public static class DriveResult {

    public DriveResult(int status) {
      this.status = status;
    }

    public int status;
    public String token;
  }

  /**
   * Pairs a Drive document MIME type with the icon shown for it.
   */
  public enum DriveDocType {
    DOCS("application/vnd.google-apps.document", R.drawable.google_drive_docs_icon),
    SHEETS("application/vnd.google-apps.spreadsheet", R.drawable.google_drive_sheets_icon);

    private String mime;
    private int iconResourceId;

    DriveDocType(String mimeType, int iconResourceId) {
      this.mime = mimeType;
      this.iconResourceId = iconResourceId;
    }

    public int getIcon() {
      return iconResourceId;
    }

    public String getMime() {
      return mime;
    }
  }

  /**
   * One DriveConnection per account, keyed by user id; it is read and written only from
   * synchronized static methods, so each user gets a single connection and executor.
   */
  protected static SparseArray<DriveConnection> clients = new SparseArray<DriveConnection>();

  /**
   * Creates the connection on first use; the class lock keeps two threads from creating two
   * connections for the same user.
   */
  private static synchronized @NonNull DriveConnection getClient(Account account) {
    if (clients.get(account.getUserId()) == null) {
      clients.put(account.getUserId(), new DriveConnection(account));
    }
    return clients.get(account.getUserId());
  }

  /** Hands an activity result to every Drive connection; the one waiting on its request code takes it. */
  public static synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every connection records the result even if none of its actions is waiting, so a later wait
    // on that code finds it.
    for (int i = 0; i < clients.size(); i++) {
      clients.valueAt(i).deliverResult(requestCode, resultCode, data);
    }
  }

  /**
   * Order matters only for buildScopeString, which joins these with spaces into the token request.
   */
  public static final List<String> scopes = Collections.unmodifiableList(Arrays.asList(
      Drive.SCOPE_FILE.toString(), Drive.SCOPE_APPFOLDER.toString(),
      "https://www.googleapis.com/auth/drive", "https://www.googleapis.com/auth/drive.apps"));

  protected static String clientId;
  static {
    // Picked once at class load from the feature flag.
    if (Global2.features().isPlayVersion()) {
      clientId = "PLACEHOLDER_CLIENT_ID_1.apps.googleusercontent.com";
    } else {
      clientId = "PLACEHOLDER_CLIENT_ID_2.apps.googleusercontent.com";
    }
  }

  /**
   * The following is a helper class for connecting to the drive java api.
   */
  static class DriveConnection implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
      com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    /**
     * accountName caches the Google account name and is null until connectAccount returns one or
     * after setGoogleAccountName; connected becomes true only when testConnection obtains a token.
     */
    final Account account;
    String accountName;
    boolean connected;
    // built from the scope strings in the constructor
    final Scope[] scopes;

    /**
     * Core size 0, max 1 and an unbounded queue: at most one thread runs, actions for this account
     * run strictly in submission order, and the thread exits after 5 seconds idle.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(
        0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Runs one queued action on the executor thread: connects if needed, reports any connect
     * failure to the callback, otherwise runs the action and waits for its activity result.
     */
    private class RunDriveAction implements Runnable {

      private DriveAction action;

      public RunDriveAction(DriveAction action) {
        this.action = action;
      }

      @Override
      public void run() {
        // now in separate thread
        log.debug("RunDriveAction/run - processActions thread", null);
        // Connection work happens only on the first action or after setGoogleAccountName cleared
        // the state; later actions go straight to takeAction.
        if (!connected) {
          log.debug("RunDriveAction/run - not connected", null);
          if (accountName == null) {
            try {
              // Every action queued in this class extends DriveActionBase; if a cast failed, the
              // exception is caught here and status 2 reported.
              DriveActionBase driveActionBase = (DriveActionBase) action;
              Activity activity = driveActionBase.getActivity();
              accountName = connectAccount(action.shouldRequestAuth(), false, action.getAuthLabel());
            } catch (Exception e) {
              log.warn("RunDriveAction/run - error connecting account: ", e);
              DriveActionBase driveActionBase = (DriveActionBase) action;
              DriveCallback callback = driveActionBase.getCallback();
              if (callback != null) {
                callback.onResult(new DriveResult(2));
              }
              return;
            }
            // connectAccount returns null when the network check blocks the account or no name is
            // stored, so the next action looks the account up again.
            if (accountName == null) {
              log.warn("RunDriveAction/run - no account connected, returning", null);
              DriveActionBase driveActionBase = (DriveActionBase) action;
              DriveCallback callback = driveActionBase.getCallback();
              if (callback != null) {
                callback.onResult(new DriveResult(2));
              }
              return;
            }
          }
          // Stays 2 if connectJavaApi throws, so the callback still gets a failure code.
          int connectResult = 2;
          try {
            DriveActionBase driveActionBase = (DriveActionBase) action;
            Activity activity = driveActionBase.getActivity();
            connectResult = connectJavaApi(activity,
                action.shouldRequestAuth(),
                action.getAuthLabel());
            log.debug("RunDriveAction/run - after connectJavaApi status = " +
                ConnectStatus.nameOf(connectResult), null);
          } catch (Exception e) {
            log.error("RunDriveAction/run - error connecting: ", e);
          }
          // The flag, not connectResult, decides: testConnection sets connected only after a token
          // is obtained, so any non-success code is passed to the callback and the action is
          // skipped.
          if (!connected) {
            DriveActionBase driveActionBase = (DriveActionBase) action;
            DriveCallback callback = driveActionBase.getCallback();
            if (callback != null) {
              callback.onResult(new DriveResult(connectResult));
            } else {
              log.warn("RunDriveAction/run - callback is null; no one to call back to; returning", null);
            }
            return;
          } else {
            log.debug("RunDriveAction/run - after connect call, mIsConnected is true", null);
          }
        }
        // Called with a null client. A positive return is a request code; the executor thread then
        // blocks, so later actions for this account wait behind it.
        int response = action.takeAction(null);
        if (response > 0) {
          // Holding pendingResults here is fine because waitForResult's wait releases the monitor,
          // letting deliverResult store the result and notify.
          synchronized (pendingResults) {
            ActivityResult result = waitForResult(response);
            action.onActivityResult(result.requestCode, result.resultCode, result.data);
          }
        }
      }
    }

    /**
     * Builds Scope objects from the shared scope list, in the same order.
     */
    public DriveConnection(Account account) {
      this.account = account;
      List<String> scopesAsStrings = DriveHelper.scopes;
      scopes = new Scope[scopesAsStrings.size()];
      int i = 0;
      for (String scopeString : scopesAsStrings) {
        scopes[i++] = new Scope(scopeString);
      }
      buildScopeString();
    }


    /**
     * Try the java api connection
     *
     * @throws Exception
     */
    private void testConnection() throws Exception {

      // GoogleAuthUtil.getToken throws when no token can be had, so connected is set only after it
      // returns; the scope string has the form "oauth2:" followed by the space-joined scopes.
      log.debug("test JavaApi", null);

      final Context context = Evernote.getAppContext();

      String oauthToken = "oauth2:" + buildScopeString();
      GoogleAuthUtil.getToken(context, accountName, oauthToken);

      connected = true;
      log.debug("Successfully connected to Java API", null);
    }

    /**
     * Plain holder for one delivered activity result.
     */
    private class ActivityResult {

      public int requestCode;
      public int resultCode;
      public Intent data;

      public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
      }
    }

    /**
     * Keyed by request code and used as the wait/notify monitor. Entries are not removed after
     * use, so a later wait on the same code returns the stored result at once.
     */
    final Map<Integer, ActivityResult> pendingResults = new HashMap<>();


    /**
     * The three parameters are only logged; the result depends solely on the network check and the
     * stored Google account name.
     */
    public String connectAccount(boolean requestAuth, boolean useExistingAuthViaConsent,
        String activityOrigin) {
      log.debug("connectAccount - promptIfNecessary = " + requestAuth +
              "; force = " + useExistingAuthViaConsent +
              "; eventLabel = " + activityOrigin,
          null);
      if (!ChinaNetworkUtil.isNotBlockedForCurrentAccount()) {
        return null;
      }
      String accountName = account.getAccountInfo().getGoogleAccountName();
      return TextUtils.isEmpty(accountName) ? null : accountName;
    }

    /**
     * Returns 1 when a token is obtained. On either user-recoverable auth exception, it re-reads
     * the account name and retries once if auth may be requested (1 or 3), otherwise returns 2.
     * IOException gives 4 and any other exception gives 3.
     */
    protected int connectJavaApi(Activity activity, boolean requestAuthIfNecessary,
        String activityNameForTracking) {
      log.debug("connectJavaApi - requestAuthIfNecessary = " + requestAuthIfNecessary, null);

      try {
        testConnection();
        log.debug("connectJavaApi - initial call to testJavaApi succeeded; returning SUCCESS", null);
        return 1;
      } catch (app.auth4.UserRecoverableAuthException sio) {
        if (requestAuthIfNecessary) {
          // connectAccount ignores its flags, so this only re-reads the stored name; the retry
          // succeeds only if the token became available meanwhile.
          accountName = connectAccount(true, true, activityNameForTracking);
          if (accountName == null) {
            log.warn("connectJavaApi - after connectAccount call mAccountName is null; " +
                "returning ERROR_FAILED_AUTH", null);
            return 3;
          }
          // try again test java api
          try {
            testConnection();
            log.debug("connectJavaApi - testJavaApi called without exception thrown; " +
                "returning SUCCESS", null);
            return 1;
          } catch (Exception e) {
            log.error("connectJavaApi - failed to call api: ", e);
            return 3;
          }
        } else {
          return 2;
        }
      } catch (UserRecoverableAuthException e) {
        if (requestAuthIfNecessary) {
          accountName = connectAccount(true, true, activityNameForTracking);
          if (accountName == null) {
            log.warn("connectJavaApi - after connectAccount call mAccountName is null; " +
                "returning ERROR_FAILED_AUTH", null);
            return 3;
          }
          // try again test java api
          try {
            testConnection();
            log.debug("connectJavaApi - testJavaApi called without exception thrown; " +
                "returning SUCCESS", null);
            return 1;
          } catch (Exception e1) {
            log.error("connectJavaApi - failed to call api: ", e1);
            return 3;
          }
        } else {
          return 2;
        }
      } catch (IOException e) {
        log.error("connectJavaApi - failed to call api due to network: ", e);
        return 4;
      } catch (Exception e) {
        log.error("connectJavaApi - failed to call api: ", e);
        return 3;
      }
    }

    /**
     * A later result with the same request code replaces the earlier one; notifyAll wakes every
     * waiter, and each re-checks its own code.
     */
    public void deliverResult(int requestCode, int resultCode, Intent data) {
      log.debug("onActivityResult -  requestCode = " + requestCode + "; resultCode = " + resultCode, null);
      synchronized (pendingResults) {
        pendingResults.put(requestCode, new ActivityResult(requestCode, resultCode, data));
        pendingResults.notifyAll();
      }
    }

    /**
     * Despite its name, it clears the stored Google account name and the cached copy, then marks
     * the connection as down so the next action repeats the lookup and token test. For an invalid
     * account, only the connected flag is cleared.
     */
    public void setGoogleAccountName() {
      if (!account.isValid()) {
        log.warn("setGoogleAccountName - accountInfo is null; aborting", null);
      } else {
        log.debug("setGoogleAccountName - setting account name on accountInfo", null);
        account.getAccountInfo().setGoogleAccountName(null);
        accountName = null;
      }
      connected = false;
    }

    /**
     * Loops because notifyAll wakes waiters for any code; interrupts are swallowed and the wait
     * resumes, so it returns only once a result for requestCode is present. Callers already hold
     * the monitor, which is reentrant.
     */
    protected ActivityResult waitForResult(int requestCode) {
      synchronized (pendingResults) {
        ActivityResult result = pendingResults.get(requestCode);
        while (result == null) {
          log.debug("waitForResult - no result yet for requestCode = " + requestCode, null);
          try {
            pendingResults.wait();
          } catch (InterruptedException e) {
          }
          result = pendingResults.get(requestCode);
        }
        return result;
      }
    }

    /**
     * The GoogleApiClient callbacks only log; connection state comes from testConnection instead.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
      log.debug("onConnected", null);
    }

    @Override
    public void onConnectionSuspended(int cause) {
      log.debug("onConnectionSuspended", null);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
      log.error("onConnectionFailed: " + connectionResult, null);
    }
  }

  /**
   * Fetches the current token and clears it so the next getToken must obtain a fresh one; failures
   * are logged and otherwise ignored.
   */
  protected static void clearAuthToken(Context context, DriveConnection drive) {
    log.info("clearAccountTokens", null);
    try {
      final String scopeString = "oauth2:" + buildScopeString();
      log.debug("getAuthToken getting old authtoken", null);
      String token = GoogleAuthUtil.getToken(
          context.getApplicationContext(), drive.accountName, scopeString);

      log.debug("getAuthToken clearing old authtoken", null);
      GoogleAuthUtil.clearToken(context.getApplicationContext(), token);
    } catch (Exception e) {
      log.warn("Error", e);
    }
  }

  /**
   * Each scope is followed by one space, so the result keeps a trailing space, e.g. scopes "a" and
   * "b" give "a b ".
   */
  protected static String buildScopeString() {
    String scopeString = "";
    for (String scope : DriveHelper.scopes) {
      scopeString += scope + " ";
    }
    return scopeString;
  }

  /**
   * b & 255 turns a signed byte into 0..255, e.g. -1 becomes 255, and values under 16 get a
   * leading zero. With colons, bytes {0x0A, 0xFF} build "0a:ff:" and the final deleteCharAt drops
   * the trailing colon, giving "0a:ff". Null input gives an empty string.
   */
  private static String toHex(byte[] bytes, boolean includeColons) {
    StringBuilder sb = new StringBuilder();
    if (bytes == null) {
      return sb.toString();
    } else {
      for (byte b : bytes) {
        int value = b & 255;
        if (value < 16) {
          sb.append('0');
        }

        sb.append(Integer.toHexString(value));
        if (includeColons) {
          sb.append(':');
        }
      }

      sb.deleteCharAt(sb.length() - 1);
      return sb.toString();
    }
  }

  /**
   * Checks whether the provided signatures match the given hashes.
   *
   * @param signatures signatures of the app
   * @param signatureHashesSet allowed SHA1 hashes of the signing certificates
   * @return true if signatures match, false otherwise.
   */
  public static boolean signaturesMatch(Signature[] signatures, Set<String> signatureHashesSet) {
    // The shared digest makes this lock necessary. Each signature is parsed as an X.509
    // certificate, its full encoding is hashed with SHA-1, and the hex is looked up. The first
    // match returns true; an empty array or any exception returns false.
    synchronized (lock) {
      boolean matched = false;

      try {
        if (messageDigest == null) {
          messageDigest = MessageDigest.getInstance("SHA1");
        }

        for (Signature signature : signatures) {
          CertificateFactory cf = CertificateFactory.getInstance("X509");
          Certificate cert = cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
          byte[] publicKey = cert.getEncoded();
          byte[] digest = messageDigest.digest(publicKey);
          String hash = toHex(digest, true);
          if (signatureHashesSet.contains(hash.toLowerCase())) {
            matched = true;
            return matched;
          }

          // Clears leftover digest state before the next certificate; finally resets again on
          // every exit path, including the early return.
          messageDigest.reset();
        }
      } catch (Exception e) {
        log.warn("Failed to compare cert hashes: " + e, null);
      } finally {
        if (messageDigest != null) {
          messageDigest.reset();
        }
      }

      return matched;
    }
  }

  public static void getAuthToken(final Context context, @NonNull Account account,
      boolean forceNewTokens, final boolean requestAuth, final DriveCallback callback) {

    log.debug("getAuthToken - forceRefresh = " + forceNewTokens + "; requestAuth = " + requestAuth, null);

    // clientForForcing is the same connection as drive, so the cleanup is queued ahead of the
    // token fetch on the one executor thread and always runs first.
    final DriveConnection drive = getClient(account);
    if (forceNewTokens) {
      DriveConnection clientForForcing = getClient(account);
      CleanupCallback cleanup = new CleanupCallback(context, null, context, clientForForcing);
      clientForForcing.executor.execute(clientForForcing.new RunDriveAction(cleanup));
    }

    // The label comes from the callback when it supplies one. Auth is requested as the caller
    // chose, and takeAction reports status 1 with the token or 3 on any exception.
    DriveActionBase action = new DriveActionBase(context, callback) {
      @Override
      public String getAuthLabel() {
        log.debug("getAuthToken/getAuthLabel - called", null);
        DriveCallback callback = getCallback();
        if (callback != null && callback.getLabel() != null) {
          return callback.getLabel();
        } else {
          return super.getAuthLabel();
        }
      }

      @Override
      public boolean shouldRequestAuth() {
        log.debug("getAuthToken/shouldRequestAuth - returning " + requestAuth, null);
        return requestAuth;
      }

      @Override
      public int takeAction(com.google.android.gms.common.api.GoogleApiClient client) {
        log.debug("getAuthToken/takeAction - called", null);
        try {

          String scopeStringGson = "oauth2:" + buildScopeString();
          log.debug("getAuthToken - getting new auth token", null);
          String token = GoogleAuthUtil.getToken(
              context.getApplicationContext(), drive.accountName, scopeStringGson);
          DriveActionBase driveActionBase = (DriveActionBase) this;
          DriveCallback callback = driveActionBase.getCallback();
          if (callback != null) {
            DriveResult result = new DriveResult(1);
            result.token = token;
            callback.onResult(result);
          } else {
            log.warn("getAuthToken/takeAction - callback was null; not calling onResult", null);
          }
        } catch (Exception e) {
          log.error("getAuthToken - exception thrown: ", e);
          DriveActionBase driveActionBase = (DriveActionBase) this;
          DriveCallback callback = driveActionBase.getCallback();
          if (callback != null) {
            callback.onResult(new DriveResult(3));
          } else {
            log.warn("getAuthToken/takeAction - callback was null; not calling onResult in exception catch block", null);
          }
        }
        // Zero means no activity result is awaited, so the executor moves straight to the next
        // action.
        return 0;
      }
    };

    drive.executor.execute(drive.new RunDriveAction(action));
  }


  public static void openDrivePicker(final Activity activity, @NonNull Account account, final DriveCallback callback) {
    final DriveConnection drive = getClient(account);

    // On an activity result, no callback means nothing to do. A non-OK result or missing data
    // reports 5. Otherwise a Drive id extra is expected and its metadata is fetched.
    final DriveActionBase action = new DriveActionBase(activity, callback) {

      // Always false as set here, so onActivityResult takes the Drive id branch.
      boolean useContentResolver = false;

      @Override
      public String getAuthLabel() {
        return "google_drive_icon";
      }

      @Override
      public int takeAction(com.google.android.gms.common.api.GoogleApiClient client) {
        throw new NullPointerException();
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode,
            null);

        DriveCallback callback = getCallback();
        if (callback == null) {
          return;
        }
        if (resultCode != Activity.RESULT_OK) {
          log.error("Didn't get file from picker", null);
          callback.onResult(new DriveResult(5));
          return;
        }
        if (data == null) {
          log.error("Got OK response from picker, but null data intent", null);
          callback.onResult(new DriveResult(5));
          return;
        }
        if (useContentResolver) {
          final Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
          // The provider call runs on a new thread, outside the executor; an empty "htmlUri" or
          // any exception reports 5, otherwise the link goes to onUrl.
          new Thread() {
            @Override
            public void run() {
              try {
                Bundle arg = new Bundle();
                arg.putParcelable(Intent.EXTRA_STREAM, uri);
                Bundle result = activity.getContentResolver().call(
                    uri, "documentInfo", null, arg);
                if (TextUtils.isEmpty(result.getString("htmlUri"))) {
                  callback.onResult(new DriveResult(5));
                } else {
                  Tracker2.trackEvent("google_integration", "add_doc", "picker");
                  callback.onUrl(result.getString("htmlUri"));
                }
              } catch (Exception e) {
                callback.onResult(new DriveResult(5));
              }
            }
          }.start();
        } else {
          DriveId id = data.getParcelableExtra("response_drive_id");
          if (id == null) {
            log.error("Got OK response from picker, but driveId extra: ", null);
            // All extras are logged to show what the picker returned instead of the id.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
              for (String key : bundle.keySet()) {
                log.error("key=" + key + " value=" + bundle.get(key), null);
              }
            }

            callback.onResult(new DriveResult(5));
            return;
          }

          log.debug("got Drive Id back, now fetch file info: " + id.getResourceId(), null);

          Tracker2.trackEvent("google_integration", "add_doc", "picker");
          // Queues a second action on the same account's executor; results arrive through
          // onMetadata or a status-5 onResult.
          DriveHelper.fetchFileMetadata(getActivity(), account, id, callback);
        }
      }
    };
    drive.executor.execute(drive.new RunDriveAction(action));
  }

  public static void fetchFileMetadata(final Context context, @NonNull com.evernote.client.Account account,
      DriveId driveId, final DriveCallback callback) {
    final DriveConnection drive = getClient(account);
    // takeAction only starts the asynchronous metadata request and returns 0, so the executor does
    // not wait; the ResultCallback later reports 5 on a failed status or passes the Metadata to
    // onMetadata.
    DriveActionBase action = new DriveActionBase(context, callback) {
      @Override
      public int takeAction(com.google.android.gms.common.api.GoogleApiClient client) {
        driveId.asDriveFile().getMetadata(null).setResultCallback(new ResultCallback() {
          @Override
          public void onResult(@NonNull com.google.android.gms.common.api.Result result) {
            DriveResource.MetadataResult metadataResult = (DriveResource.MetadataResult) result;
            if (!metadataResult.getStatus().isSuccess()) {
              log.error("Problem while trying to fetch metadata", null);
              DriveCallback callback = getCallback();
              if (callback != null) {
                callback.onResult(new DriveResult(5));
              }
              return;
            }
            Metadata metadata = metadataResult.getMetadata();
            log.debug("Metadata successfully fetched for driveId: " +
                metadata.getDriveId(), null);
            DriveCallback callback = getCallback();
            if (callback != null) {
              callback.onMetadata(metadata);
            }
          }
        });
        return 0;
      }
    };
    drive.executor.execute(drive.new RunDriveAction(action));
  }

  /**
   * Returns the cached name, which stays null until an action has connected; it also creates the
   * account's connection if none exists.
   */
  public static String getAccountName(@NonNull Account account) {
    DriveConnection drive = getClient(account);
    return drive.accountName;
  }

  /**
   * works for drive.google.* or docs.google.*
   */
  public static final Pattern urlPattern = Pattern.compile(
      "https:\\/\\/(docs|drive).google.com\\/[^\\s\"]+[\\/\\=]([^\\s\\/<#=%&@.]{20,120})([^\\\"\\<\\s&]*)");

  /**
   * @param intent the intent the Drive app has to handle
   * @return the verified Google Drive apps that can handle the intent
   */
  protected static List<ResolveInfo> findVerifiedDriveApps(Context context, Intent intent) {
    // Returns an empty list when the network check blocks the account; an exception part way
    // through returns the apps accepted so far.
    List<ResolveInfo> res = new ArrayList<ResolveInfo>();
    if (!ChinaNetworkUtil.isNotBlockedForCurrentAccount()) {
      return res;
    }

    try {
      final String googleDrivePackage = "com.google.android.apps.docs";
      PackageManager pm = context.getPackageManager();
      // Only pick intents must also pass the version check below.
      final boolean canUpdateProperties = Intent.ACTION_PICK.equals(intent.getAction());
      List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
      for (ResolveInfo activity : activities) {

        PackageInfo info = pm.getPackageInfo(activity.activityInfo.packageName,
            PackageManager.GET_SIGNATURES);

        // Both the package name and a signing-certificate hash from the allowed set must match.
        if (googleDrivePackage.equals(info.packageName) &&
            // check the signature of the app to make sure its the real one
            signaturesMatch(info.signatures, allowedSignatureHashes)) {

          if (canUpdateProperties) {
            // picking needs at least this Drive version
            if (!isVersionAtLeast(info.versionName, "2.3.474.23.35")) {
              continue;
            }
          }
          res.add(activity);
        }
      }
    } catch (Exception e) {
      log.warn("Failed to find verified Drive App: " + e, null);
    }
    if (res.isEmpty()) {
      log.info("Failed to find verified Drive App", null);
    }

    return res;
  }

  /**
   * matches() needs the whole string to fit the pattern, so a Drive link embedded in other text
   * gives false.
   */
  public static boolean isDriveUrl(String url) {
    if (url == null) {
      return false;
    } else {
      boolean matches = urlPattern.matcher(url).matches();
      return matches;
    }
  }

  /**
   * Unlike onActivityResult, it goes over every known account and creates connections for accounts
   * that have none yet.
   */
  public static synchronized void onActivityResult2(int requestCode, int resultCode, Intent data) {
    log.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);

    for (com.evernote.client.Account account : Global2.accountManager().getAccounts()) {
      DriveConnection drive = getClient(account);
      drive.deliverResult(requestCode, resultCode, data);
    }
  }


  /**
   * @param activity the activity that starts the viewer
   * @param account the account whose Google account name may be passed on
   * @param uri the link to the Drive document
   * @throws Exception
   */
  public static void openDocInDrive(Activity activity, @NonNull Account account, String uri) throws Exception {

    // With a matched link, builds the Drive open link with group 2 as its id parameter. If exactly
    // one verified Drive app handles it, that app is targeted explicitly. Zero or several apps, or
    // an unmatched link, fall back to a plain view intent for the original link.
    Tracker2.trackEvent("google_integration", "open_doc", "click_doc");

    log.info("Open google drive doc", null);
    Matcher match = urlPattern.matcher(uri);
    if (match.matches()) {
      Uri openUri = Uri.parse("https://drive.google.com/open?id=" + match.group(2));
      Intent intent = new Intent(Intent.ACTION_VIEW, openUri);

      List<ResolveInfo> apps = findVerifiedDriveApps(activity, intent);
      if (apps.size() == 1) {
        ResolveInfo app = apps.get(0);
        // The Google account name is passed only for links that EditorResourceCache holds an entry
        // for.
        if (EditorResourceCache.INSTANCE.get(uri) != null) {
          intent.putExtra("accountName", getClient(account).accountName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setComponent(new ComponentName(app.activityInfo.applicationInfo.packageName,
            app.activityInfo.targetActivity));
        activity.startActivity(intent);
        return;
      }
    }
    log.info("Open google drive doc - not specific", null);
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
  }

  public static void showConnectionErrorToast(@Nullable DriveResult connectResult) {
    if (connectResult == null) {
      log.warn("showConnectionErrorToast - result is null; aborting", null);
      return;
    }

    // Only status 4 selects the network-error message; every other code shows the generic one.
    boolean isNetworkError = connectResult.status == 4;
    ToastUtils.showResourceAtGravity(isNetworkError ?
        R.string.connecting_account_network_error : R.string.connecting_account_error,
        Toast.LENGTH_LONG, 0);
  }

  /**
   * versions are dot separated numbers
   */
  private static boolean isVersionAtLeast(String version, String minVersion) {
    String[] v1 = version.split("\\.");
    String[] v2 = minVersion.split("\\.");
    int idx = 0;
    for (; idx < v1.length && idx < v2.length && v1[idx].equals(v2[idx]); idx++) {
    }
    boolean result = (idx < v1.length && idx < v2.length
        ? Integer.signum(Integer.valueOf(v1[idx]).compareTo(Integer.valueOf(v2[idx])))
        : Integer.signum(v1.length - v2.length)) >= 0;
    if (!result) {
      log.warn("drive: version is too low: " + version, null);
    }
    return result;
  }
}
