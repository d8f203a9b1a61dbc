/*
 * Hides and shows the soft keyboard, records the last show or hide request, and picks
 * input-method-specific workarounds. InputMethodBridge stamps contingencyDebouncer with
 * SHOWN_KEYBOARD or HIDDEN_KEYBOARD before it forwards each show or hide to the
 * InputMethodManager. isKeyboardShown and isKeyboardHidden read that stamp, and its reload sets it
 * back to NONE. imeContingencyMap reads the default input method id from secure settings and maps
 * it by prefix to a Contingency, whose bit mask the execute* methods test. The static hide and
 * show helpers log exceptions instead of throwing them.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.help.ExpiringValue;

import app.notebook.AppUtils;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage the keyboard, and particularly provides contingencies per input method.
 */
public class KeyboardUtils {

  /**
   * Workarounds for specific input methods, encoded as a bit mask.
   */
  public enum Contingency {
    NONE(0),
    IN_EXTRACTED_TEXT(1),
    /**
     * Combines bits 2, 16 and 32, so the before-text check and both composing-text checks are true
     * for it.
     */
    GOOGLE_KEYBOARD_CONTINGENCY(2 | 16 | 32),
    AFTER_TEXT(4),
    CONSOLIDATE_DELETES(8),
    SYNCHRONOUS_COMMIT(64);

    /**
     * Bit set that the execute* methods test one bit at a time.
     */
    private final int mMask;

    Contingency(int mask) {
      mMask = mask;
    }

    /**
     * Tests bit 16, the same bit as executeResetComposingText, so the two always agree. Of the
     * listed constants, only GOOGLE_KEYBOARD_CONTINGENCY carries that bit.
     */
    public boolean executeFinishComposingTextOnEditorAction() {
      return AppUtils.hasAnyFlag(mMask, 16);
    }
    public boolean executeResetComposingText() {
      return AppUtils.hasAnyFlag(mMask, 16);
    }
    public boolean executeObjReplacementInAfterText() {
      return AppUtils.hasAnyFlag(mMask, 4);
    }
    public boolean executeObjReplacementInBeforeText() {
      return AppUtils.hasAnyFlag(mMask, 2);
    }
    public boolean executeObjReplacementInExtractedText() {
      return AppUtils.hasAnyFlag(mMask, 1);
    }
    public boolean executeSynchronousCommit() {
      return AppUtils.hasAnyFlag(mMask, 64);
    }
  };

  /**
   * The last keyboard action requested through the bridge, or NONE once that record has been
   * reloaded.
   */
  public enum KeyboardState {
    NONE,
    SHOWN_KEYBOARD,
    HIDDEN_KEYBOARD
  }

  protected static final Logger2 LOG = new Logger2(KeyboardUtils.class.getSimpleName(), null);

  public static final int NO_FLAGS = 0;

  /**
   * Keeps the last show or hide request for 500 units of ExpiringValue time. Reload sets NONE, so
   * after a reload both isKeyboardShown and isKeyboardHidden return false.
   */
  protected static final ExpiringValue<KeyboardState> contingencyDebouncer = new ExpiringValue<KeyboardState>(500, null) {
    @Override
    protected synchronized void reload() {
      setValue(KeyboardState.NONE);
    }
  };

  private static final ExpiringValue.ValueChangeListener<Contingency> contingencyValueChangeListener = new ExpiringValue.ValueChangeListener<Contingency>() {
    @Override
    public void onValueChanged(Contingency before, Contingency after) {
      LOG.debug("Contingency changed!: " + before + " -> " + after + "///ime:", null);
    }};

  /**
   * Caches the contingency for the current default input method for 30000 units. The listener only
   * logs each change.
   */
  private static final ExpiringValue<Contingency> imeContingencyMap = new ExpiringValue<Contingency>(30000, contingencyValueChangeListener) {
    // Checked in list order and the first prefix match wins. A new entry must go ahead of any
    // broader prefix that also matches its id.
    private List<Pair<String, Contingency>> pairs = new ArrayList<Pair<String, Contingency>>() {{
      add(new Pair<String, Contingency>("com.touchtype.swiftkey", Contingency.IN_EXTRACTED_TEXT));
      add(new Pair<String, Contingency>("com.nuance.swype", Contingency.IN_EXTRACTED_TEXT));
      add(new Pair<String, Contingency>("com.android.inputmethod.latin", Contingency.GOOGLE_KEYBOARD_CONTINGENCY));
      add(new Pair<String, Contingency>("com.google.android.inputmethod.latin", Contingency.GOOGLE_KEYBOARD_CONTINGENCY));
      add(new Pair<String, Contingency>("com.cootek.smartinput", Contingency.CONSOLIDATE_DELETES));
      add(new Pair<String, Contingency>("com.sec.android.inputmethod/.SamsungKeypad", Contingency.SYNCHRONOUS_COMMIT));
    }};

    @Override
    public synchronized void reload() {
      LOG.debug("ime ", null);
      // Returns null when no default input method is set. The null check below then skips every
      // pair.
      String ime = Settings.Secure.getString(Evernote.getAppContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

      for (Pair<String, Contingency> imeContingency : pairs) {
        // The current IME id, such as com.sec.android.inputmethod/.SamsungKeypad, is matched
        // against each prefix as written; with no IME set, nothing matches.
        if (ime != null && ime.startsWith(imeContingency.first)) {
          setValue(imeContingency.second);
          return;
        }
      }

      // Reached when no input method is set or none of the prefixes match.
      setValue(Contingency.NONE);
    }
  };

  public static class InputMethodBridge {
    /**
     * Read once, when the class is initialised. It only controls the warning logs, not what the
     * bridge does.
     */
    private static final boolean bridgeEnabled = AppServices.features().isReady();
    protected static final Logger2 LOG = Logger2.forClass(KeyboardUtils.InputMethodBridge.class);
    InputMethodManager inputMethodManager;

    public InputMethodBridge(InputMethodManager inputMethodManager) {
      this.inputMethodManager = inputMethodManager;
    }

    public boolean hideSoftInput(IBinder windowToken, int flags) {
      if (bridgeEnabled) {
        LOG.log(Log.WARN, new StringBuilder("##### BRIDGE: hideSoftInputFromWindow(): ").toString(), null);
      }

      // The state is recorded before the system call, so it reads HIDDEN_KEYBOARD even if the hide
      // returns false or throws.
      contingencyDebouncer.setValue(KeyboardState.HIDDEN_KEYBOARD);

      return inputMethodManager.hideSoftInputFromWindow(windowToken, flags);

    }

    public void restartInput(View view) {
      inputMethodManager.restartInput(view);
    }

    public boolean showSoftInput(View view, int flags) {
      if (bridgeEnabled) {
        LOG.log(Log.WARN, new StringBuilder("##### BRIDGE: showInput(): ").toString(), null);
      }

      contingencyDebouncer.setValue(KeyboardState.SHOWN_KEYBOARD);

      return inputMethodManager.showSoftInput(view, flags);
    }
  };

  /**
   * Returns false only when the activity or its content view is null. It returns true even if the
   * hide itself fails, because hideKeyboardWithToken swallows errors.
   */
  public static boolean hideKeyboardFromActivity(Activity activity) {
    if (activity == null) {
      return false;
    }

    final View rootView = activity.findViewById(android.R.id.content);
    if (rootView == null) {
      return false;
    }

    hideKeyboardWithToken(activity, rootView.getWindowToken(), NO_FLAGS);

    return true;
  }

  public static boolean hideKeyboard(@NonNull Activity activity) {
    return hideKeyboardOrFocused(activity, true);
  }

  /**
   * This hides the keyboard for the entire activity.
   *
   * @param activity Activity that we want to hide the keyboard from.
   */
  public static boolean hideKeyboardOrFocused(@NonNull Activity activity, boolean defaultToFocused) {

    // Define the focused view.
    // If there is no focused view, apply hide keyboard event to a new view if requested.
    final View focusedView = activity.getCurrentFocus();

    // With no focused view, a new View that is not attached to a window stands in when
    // defaultToFocused is set. Its window token is null.
    final View view;
    if (focusedView != null) {
      view = focusedView;
    } else if (defaultToFocused) {
      view = new View(activity);
    } else {
      // Gracefully end the handling of hiding the keyboard.
      return false;
    }

    hideKeyboardWithToken(activity, view.getWindowToken(), NO_FLAGS);

    return true;

  }

  /**
   * Logs any exception, including one from looking up the wrapper, and swallows it, so callers
   * never see a failure.
   */
  public static void hideKeyboardWithToken(@NonNull Context context, @NonNull IBinder windowToken, int flags) {
    try {
      LOG.debug("hideKeyboardWithToken()", null);
      SystemServices.getInputMethodManagerWrapper(context).hideSoftInput(windowToken, flags);
    } catch (Exception e) {
      LOG.error("hideKeyboardWithToken(): Failed." + e, null);
    }
  }

  public static void hideKeyboardForView(@NonNull Context context, @NonNull View view) {
    hideKeyboardWithToken(context, view.getWindowToken(), NO_FLAGS);
  }

  /**
   * get() may run the debouncer's reload before the comparison.
   */
  public static boolean isKeyboardHidden() {
    return contingencyDebouncer.get().equals(KeyboardState.HIDDEN_KEYBOARD);
  }

  /**
   * Determine if the Keyboard is currently displayed (typically from a previous call to showKeyboard().)
   * If the keyboard was recently hidden, return false.
   */
  public static boolean isKeyboardShown() {
    return contingencyDebouncer.get().equals(KeyboardState.SHOWN_KEYBOARD);
  }

  /**
   * Shows the keyboard (soft input mode).
   */
  public static void showKeyboard(@NonNull Context context, View focusedView) {
    try {
      // Focus is requested first so the input method has a focused target. A null view skips this
      // step; the show call still runs, and any exception it raises is logged.
      if (focusedView != null && !focusedView.hasFocus()){
        focusedView.requestFocus();
      }

      SystemServices.getInputMethodManagerWrapper(context).showSoftInput(focusedView, 0);
    } catch (Exception e) {
      LOG.error("showKeyboard(): Failed." + e, null);
    }
  }

  /**
   * Posts to the main looper, so it can be called from any thread. focusedView is read only when
   * the runnable runs, after delay milliseconds.
   */
  public static void showKeyboardDelayed(final View focusedView, long delay) {
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        showKeyboard(focusedView.getContext(), focusedView);
      }
    }, delay);
  }

}
