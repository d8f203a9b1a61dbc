/*
 * Tracks whether the device has a network connection and reports changes to a listener. onStart
 * takes a reading and registers a broadcast receiver for connectivity changes. The receiver takes
 * a new reading on each broadcast and calls the listener only when the state differs from the last
 * one. onStop unregisters the receiver, and isRegistered makes repeated starts or stops harmless.
 */
package app.lifecycle2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.ConnectivityMonitor;

/**
 * Used when ACCESS_NETWORK_STATE is granted: while started, it listens for connectivity
 * broadcasts and tells the listener each time the connected state changes.
 */
class ConnectivityMonitorImpl implements ConnectivityMonitor {
  private static final String TAG = "ConnectivityMonitor";

  private final Context context;
  private final ConnectivityListener listener;
  /**
   * Holds the last reading. The receiver compares each new reading with it, so the listener hears
   * only transitions, not every broadcast.
   */
  private boolean isConnected;
  private boolean isRegistered;

  private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(@NonNull Context context, Intent intent) {
      boolean wasConnected = isConnected;
      isConnected = isConnected(context);
      if (wasConnected != isConnected) {
        listener.onConnectivityChanged(isConnected);
      }
    }
  };

  ConnectivityMonitorImpl(@NonNull Context context, @NonNull ConnectivityListener listener) {
    // Keeps the application context, so registration is not tied to whichever component created
    // the monitor.
    this.context = context.getApplicationContext();
    this.listener = listener;
  }

  private static boolean isConnected(@NonNull Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager == null) {
      // With no connectivity service to ask, the monitor assumes a connection rather than
      // reporting the device as offline.
      return true;
    }
    try {
      NetworkInfo info = manager.getActiveNetworkInfo();
      // No active network, or an active one that is not yet connected, counts as disconnected.
      return info != null && info.isConnected();
    } catch (RuntimeException e) {
      // Some devices throw here; the connection is then taken as up.
      Log.w(TAG, "Failed to determine connectivity status", e);
      return true;
    }
  }

  @Override
  public void onStart() {
    if (isRegistered) {
      return;
    }
    // Takes a fresh reading before registering, so the first broadcast is compared with the
    // current state rather than with a stale one.
    isConnected = isConnected(context);
    try {
      context.registerReceiver(
          connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      // Set only once registration succeeds. If registerReceiver throws SecurityException, the
      // monitor stays unregistered, a later onStart tries again, and onStop does nothing.
      isRegistered = true;
    } catch (SecurityException e) {
      Log.w(TAG, "Failed to register", e);
    }
  }

  @Override
  public void onStop() {
    if (!isRegistered) {
      return;
    }
    context.unregisterReceiver(connectivityReceiver);
    isRegistered = false;
  }

  @Override
  public void onDestroy() {
    // Unregistered in onStop.
  }
}
