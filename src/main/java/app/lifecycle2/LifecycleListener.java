package app.lifecycle2;

/**
 * Receives start, stop and destroy lifecycle events.
 */
public interface LifecycleListener {
  void onStart();

  void onStop();

  void onDestroy();
}
