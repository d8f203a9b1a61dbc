/*
 * Chooses the connectivity monitor for a caller. When the app holds the network-state permission,
 * it returns a ConnectivityMonitorImpl bound to the given context and listener. Otherwise it
 * returns a NullConnectivityMonitor whose lifecycle methods do nothing, so callers always get a
 * non-null monitor. The choice is logged under the ConnectivityMonitor tag when debug logging is
 * enabled.
 */
package app.lifecycle2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;

public class DefaultConnectivityMonitorFactory implements ConnectivityMonitorFactory {
  @NonNull
  @Override
  public ConnectivityMonitor build(
      @NonNull Context context,
      @NonNull ConnectivityMonitor.ConnectivityListener listener) {
    final boolean hasPermission =
      PackageManager.PERMISSION_GRANTED
        == ContextCompat.checkSelfPermission(context,
                                             Manifest.permission.ACCESS_NETWORK_STATE);

    if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
      Log.d("ConnectivityMonitor", hasPermission
          ? "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor"
          : "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor");
    }

    return hasPermission
      ? new ConnectivityMonitorImpl(context, listener)
      : new NullConnectivityMonitor();
  }
}
