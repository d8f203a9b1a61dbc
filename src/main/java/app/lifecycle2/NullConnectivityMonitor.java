package app.lifecycle2;

import com.bumptech.glide.manager.ConnectivityMonitor;

/**
 * Used when ACCESS_NETWORK_STATE is not granted; it registers nothing and never notifies a
 * listener.
 */
class NullConnectivityMonitor implements ConnectivityMonitor {

  @Override
  public void onStart() {
    // Do nothing.
  }

  @Override
  public void onStop() {
    // Do nothing.
  }

  @Override
  public void onDestroy() {
    // Do nothing.
  }
}
