package app.log;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.Locale;

import com.google.android.gms.common.internal.GmsLogger;

/**
 * Logger that prepends a fixed prefix to every logging message and only writes debug
 * messages when the tag is loggable at that level.
 */
public class TaggedLogger {

  private final String tag; // TAG
  private final String prefix; // static prefix put in front of every message
  private final int logLevel;

  /**
   * The lowest loggable level of the tag is read once, via Log.isLoggable. It can be set with
   *
   *    adb shell setprop log.tag.<YOUR_LOG_TAG> <LEVEL>
   *
   * @param tag the Android log tag
   * @param prefixes joined in brackets into the prefix that goes into every logging call
   */
  public TaggedLogger(String tag, String... prefixes) {
    // With no prefixes the prefix is empty; with ("a","b") it becomes "[a,b] ".
    if (prefixes.length == 0) {
      this.prefix = "";
    } else {
      StringBuilder msgBuilder = new StringBuilder().append('[');
      for (String prefix : prefixes) {
        // Length above 1 means something follows "[", so commas go only between entries; an empty
        // first entry leaves no comma before the second.
        if (msgBuilder.length() > 1) {
          msgBuilder.append(",");
        }
        msgBuilder.append(prefix);
      }
      this.prefix = msgBuilder.append(']').append(' ').toString();
    }
    this.tag = tag;
    new GmsLogger(tag, null);

    // lowest level from verbose up to assert that is loggable for the tag
    int lvl = Log.VERBOSE;
    // If no level is loggable the loop ends at ASSERT + 1, so debug is never written.
    for (; lvl <= Log.ASSERT; ++lvl) {
      if (Log.isLoggable(tag, lvl)) {
        break;
      }
    }
    logLevel = lvl;
  }

  /**
   * Used for debug messages on the Android shell
   */
  public void debug(String msg, @Nullable Object... objs) {
    // Only debug is gated; error, info and warn always write.
    if (logLevel <= Log.DEBUG) {
      Log.d(tag, format(msg, objs));
    }
  }

  /**
   * Used for error messages on the Android shell
   */
  public void error(String msg, @Nullable Object... objs) {
    Log.e(tag, format(msg, objs));
  }
  
  protected String format(String msg, @Nullable Object... objs) {
    // Without arguments the message is not formatted, so a literal "%" is safe there; with
    // arguments a bad pattern throws.
    String messageComponent = objs == null || objs.length <= 0 ? msg : String.format(Locale.US, msg, objs);
    return prefix.concat(messageComponent);
  }

  /**
   * Used for info messages on the Android shell
   */
  public void info(String msg, @Nullable Object... args) {
    Log.i(tag, format(msg, args));
  }

  /**
   * Used for warning messages on the Android shell
   */
  public void warn(String msg, @Nullable Object... args) {
    Log.w(tag, format(msg, args));
  }

}
