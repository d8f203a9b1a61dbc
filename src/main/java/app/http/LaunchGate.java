/*
 * Runs first-launch setup once, guarded by a stored preference flag. The lazily created
 * singleton's initialize sets that flag first, then starts crash reporting and Firebase only if
 * crash reporting is not already running.
 */
package app.http;

import com.evernote.PreferenceRegistry;
import com.evernote.util.AppIndexManager;
import com.evernote.util.ErrorReporter;

public final class LaunchGate {

  private static final class SingletonHolder {
    private static final LaunchGate instance = new LaunchGate();
  }

  private LaunchGate() {
  }

  public static LaunchGate getInstance() {
    return SingletonHolder.instance;
  }

  public void initialize() {
    if (!PreferenceRegistry.appLaunchedByUserOnce.value()) {
      PreferenceRegistry.appLaunchedByUserOnce.set(Boolean.TRUE);

      if (!ErrorReporter.isStarted()) {
        ErrorReporter.installCrashReporters();
        AppIndexManager.initFirebase();
      }
    }
  }
}
