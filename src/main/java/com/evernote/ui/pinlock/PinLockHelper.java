/*
 * Keeps the PIN lock state in app preferences and decides whether the lock screen should appear.
 * The PIN is stored as Base64 of a hash of the PIN combined with a random secret that is kept in
 * the same preferences, and verifyPin repeats that hash to compare. A separate
 * pin_timeout_settings store holds the last active time and an optional bonus in milliseconds.
 * refreshTimeLastActive and addBonusGracePeriod write these values; isEnabled reads them and
 * reports the lock as off while the configured timeout plus the bonus has not yet passed. A static
 * running flag stops refreshTimeLastActive from moving the timestamp while the lock screen is up.
 */
package com.evernote.ui.pinlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.oldEverTask.R;

import app.crypto.Base64Codec;

import logging.Logger2;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import android.utils.ContextExtensionsKt;

public class PinLockHelper {
    protected static final Logger2 LOGGER = Logger2.getLogger(PinLockHelper.class);
    public static final String PIN_BONUS = "PIN_BONUS";
    public static final String TIME_WHEN_BACKGROUNDED = "TIME_WHEN_BACKGROUNDED";
    private static final boolean DEBUG = !Evernote.isPublicBuild();
    public static final int MAX_INCORRECT_ATTEMPTS_ALLOWED = 10;
    private static final int DEFAULT_BONUS = 30000;
    private static final int MAX_TIMEOUT = 18000000;
    private static final String TIMEOUT_FILENAME = "pin_timeout_settings";
    /**
     * Set through setPinLockActivityRunning. While true, refreshTimeLastActive writes no timestamp
     * unless forced.
     */
    private static boolean sPinLockActivityRunning = false;

    private PinLockHelper() {
    }

    /**
     * Stores the bonus and stamps the current time together, so the bonus counts from this moment;
     * a null bonus only logs an error.
     */
    public static void addBonusGracePeriod(PinLockBonus pinLockBonus) {
        if (pinLockBonus == null) {
            LOGGER.error("addBonusGracePeriod - pinLockBonus is null; aborting", (Throwable) null);
        } else {
            if (DEBUG) {
                LOGGER.debug("addBonusGracePeriod - adding attach bonus for " + pinLockBonus.name() + " = " + pinLockBonus.bonusValue(), (Throwable) null);
            }

            AppPreferences.writeLong("pin_timeout_settings", "PIN_BONUS", pinLockBonus.bonusValue());
            AppPreferences.writeLong("pin_timeout_settings", "TIME_WHEN_BACKGROUNDED", System.currentTimeMillis());
        }
    }

    public static void disable(Context context) {
        // Removes the PIN and resets the timeout to the resource default, stored as a string.
        // PIN_SECRET is kept, so a later setPin reuses it.
        AppPreferences.getAppPreferences(context).edit().putBoolean("PIN_ENABLED", false).putString("PIN", null).putString("PIN_TIMEOUT", "" + context.getResources().getInteger(R.integer.pin_lockout_default_time)).apply();
        // setPin and disable both announce the change with the same broadcast.
        ContextExtensionsKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.ACTION_PINLOCK_STATE_CHANGE"));
    }

    public static long getGracePeriod() {
        // The bonus in milliseconds: 0 when none was stored or after a wipe.
        return AppPreferences.getLongValue("pin_timeout_settings", "PIN_BONUS", 0L);
    }

    public static boolean isEnabled(String caller) {
        // Shorthand for no bypass with wiping on, so this call can use up a stored bonus.
        return isEnabled(caller, false);
    }

    public static boolean isFeatureEnabled() {
        return AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("PIN_ENABLED", false);
    }

    public static boolean isPinPadLocked(Context context) {
        return AppPreferences.getAppPreferences(context).getBoolean("PINPAD_LOCKED", false);
    }

    public static boolean isPinSet(Context context) {
        // A missing or empty stored hash counts as no PIN.
        return !TextUtils.isEmpty(AppPreferences.getAppPreferences(context).getString("PIN", (String) null));
    }

    /**
     * Returns true while the current time is before last active time plus timeout window plus
     * bonus. The method is synchronized on the class, so two callers cannot interleave the read
     * with the bonus wipe.
     */
    private static synchronized boolean isWithinGracePeriodOfBypassingPinLock(boolean wipeGracePeriod) {
        long lastBackgroundedTime = AppPreferences.getLongValue("pin_timeout_settings", "TIME_WHEN_BACKGROUNDED", -1L);
        // -1 means no time was ever stored. That counts as outside the window, so the lock shows.
        if (lastBackgroundedTime == -1L) {
            if (DEBUG) {
                LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - lastBackgroundedTime is -1; returning false (outside grace period)", (Throwable) null);
            }

            return false;
        } else {
            long currentSystemTimeMillis = System.currentTimeMillis();
            // A stored time in the future, as after the clock was set back, also counts as outside
            // the window.
            if (currentSystemTimeMillis < lastBackgroundedTime) {
                if (DEBUG) {
                    LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - lastBackgroundedTime is in the future; returning false (outside grace period)", (Throwable) null);
                }

                return false;
            } else {
                String timeoutStringInt = AppPreferences.getDefaultString("PIN_TIMEOUT", (String) null);
                long timeoutWindow;
                if (timeoutStringInt != null) {
                    // PIN_TIMEOUT holds a decimal string of milliseconds; a non-numeric value
                    // makes parseInt throw out of this method.
                    timeoutWindow = Integer.parseInt(timeoutStringInt);
                } else {
                    timeoutWindow = Evernote.getAppContext().getResources().getInteger(R.integer.pin_lockout_default_time);
                }

                // A window above 18000000 (MAX_TIMEOUT) is treated as outside the window rather
                // than capped.
                if (timeoutWindow > 18000000L) {
                    if (DEBUG) {
                        LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - timeoutWindow is greater than max allowable setting; returning false (outside grace period)", (Throwable) null);
                    }

                    return false;
                } else {
                    // Example: last active 1000000, window 60000 and bonus 30000 give a
                    // timeoutTime of 1090000. A check at 1080000 is inside and one at 1095000 is
                    // not.
                    long timeoutTime = lastBackgroundedTime + timeoutWindow;
                    long pinLockGracePeriod = getGracePeriod();
                    if (pinLockGracePeriod > 0L) {
                        // A bonus above the largest PinLockBonus value (300000) is not added to
                        // the window, though it is still cleared below.
                        if (pinLockGracePeriod > PinLockBonus.maxBonus()) {
                            if (DEBUG) {
                                LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - PIN_BONUS = " + pinLockGracePeriod + " is too high; ignoring it", (Throwable) null);
                            }
                        } else {
                            if (DEBUG) {
                                LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - PIN_BONUS = " + pinLockGracePeriod + " exists; adding to timeout time", (Throwable) null);
                            }

                            timeoutTime += pinLockGracePeriod;
                        }
                    }

                    // The bonus was read before this wipe, so it still counts for this check but
                    // cannot extend a later one.
                    if (wipeGracePeriod) {
                        wipeGracePeriodIfExists();
                    }

                    if (DEBUG) {
                        LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - currentSystemTimeMillis = " + currentSystemTimeMillis + "; timeoutTime = " + timeoutTime, (Throwable) null);
                    }

                    boolean insidePeriod = currentSystemTimeMillis < timeoutTime;
                    if (insidePeriod) {
                        if (DEBUG) {
                            LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - still within PIN bypass window; returning true (inside grace period)", (Throwable) null);
                        }

                        return true;
                    } else {
                        if (DEBUG) {
                            LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - outside of PIN bypass window; returning false (outside grace period)", (Throwable) null);
                        }

                        // Without the wipe flag, an expired bonus is zeroed here. With the flag,
                        // it was already cleared above.
                        if (!wipeGracePeriod && pinLockGracePeriod > 0L) {
                            AppPreferences.writeLong("pin_timeout_settings", "PIN_BONUS", 0L);
                        }

                        return false;
                    }
                }
            }
        }
    }

    public static void refreshTimeAppLastActive(BetterFragmentActivity betterFragmentActivity) {
        if (betterFragmentActivity == null) {
            LOGGER.error("refreshTimeAppLastActive - betterFragmentActivity is null; aborting", (Throwable) null);
        } else {
            // Only pin-lockable activities move the last active time.
            refreshTimeLastActive(betterFragmentActivity.isPinLockable());
        }

    }

    public static void refreshTimeLastActive(boolean isPinLockable) {
        refreshTimeLastActive(isPinLockable, false);
    }

    public static void setLockPinPad(Context context, boolean lockPinPad) {
        AppPreferences.getAppPreferences(context).edit().putBoolean("PINPAD_LOCKED", lockPinPad).apply();
    }

    public static void setPin(Context context, String pin) {
        LOGGER.debug("setPin()", (Throwable) null);
        SharedPreferences prefs = AppPreferences.getAppPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        String pinSecret = prefs.getString("PIN_SECRET", (String) null);
        if (pinSecret == null) {
            // A new random secret is made only when none exists, so changing the PIN keeps the
            // same secret.
            pinSecret = String.valueOf(new SecureRandom().nextLong());
        }

        edit.putString("PIN_SECRET", pinSecret);
        byte[] shaHash = AppPreferences.sha256(pin, pinSecret);
        // If hashing returns null, only the secret is written: PIN_ENABLED and the old PIN keep
        // their values and no broadcast is sent.
        if (shaHash != null) {
            edit.putBoolean("PIN_ENABLED", true).putString("PIN", Base64Codec.encode(shaHash));
            ContextExtensionsKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.ACTION_PINLOCK_STATE_CHANGE"));
            LOGGER.debug("setPin() done", (Throwable) null);
        }

        // Applied on both paths, so the secret is stored either way.
        edit.apply();
    }

    public static void setPinLockActivityRunning(boolean running) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("setPinLockActivityRunning: running:").append(running).append(" from:\n");
            // Level 3 is the debug log level
            LOGGER.log(3, sb.toString(), null);
        }

        sPinLockActivityRunning = running;
    }

    public static boolean verifyPin(Context context, String inputPin) {
        SharedPreferences prefs = AppPreferences.getAppPreferences(context);
        String pinSecret = prefs.getString("PIN_SECRET", (String) null);
        byte[] storedPinSha = null;
        byte[] inputPinSha = null;

        try {
            String storedPin = prefs.getString("PIN", (String) null);
            if (storedPin != null) {
                byte[] storedPinArray = storedPin.getBytes();
                // A decode failure is logged and leaves storedPinSha null, so verification returns
                // false.
                storedPinSha = Base64Codec.decode(storedPin);
            }
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
        }

        // With no stored PIN, the result is false and the input is never hashed.
        if (storedPinSha != null) {
            inputPinSha = AppPreferences.sha256(inputPin, pinSecret);
        }

        // ByteBuffer.equals compares the remaining bytes of both buffers, so the digests must
        // match in length and content. A null input digest gives false.
        return inputPinSha != null && ByteBuffer.wrap(inputPinSha).equals(ByteBuffer.wrap(storedPinSha));
    }

    public static void wipeGracePeriodIfExists() {
        if (DEBUG) {
            LOGGER.debug("We're back to the app. Checking if we have a grace period to wipe", (Throwable) null);
        }

        long pinLockGracePeriod = getGracePeriod();
        // Writes only when a positive bonus exists.
        if (pinLockGracePeriod > 0L) {
            if (DEBUG) {
                LOGGER.debug("Grace period found, wiping", (Throwable) null);
            }

            AppPreferences.writeLong("pin_timeout_settings", "PIN_BONUS", 0L);
        } else if (DEBUG) {
            LOGGER.debug("No grace period, nothing to wipe", (Throwable) null);
        }

    }

    public static boolean isEnabled(String caller, boolean byPassPinTimeout) {
        // Wipes the bonus by default; the three-argument form with false keeps it.
        return isEnabled(caller, byPassPinTimeout, true);
    }

    public static void refreshTimeLastActive(boolean isPinLockable, boolean forceRefresh) {
        if (!isPinLockable) {
            if (DEBUG) {
                LOGGER.debug("refreshTimeLastActiveImpl - isPinLockable is false; not refreshing time last active", (Throwable) null);
            }

        } else {
            if (forceRefresh && DEBUG) {
                LOGGER.warn("refreshTimeLastActive - forceRefresh is true!", (Throwable) null);
            }

            // While the lock screen runs, the stored time stays fixed, so time spent there does
            // not move the window; forceRefresh overrides this.
            if (!sPinLockActivityRunning || forceRefresh) {
                long currentSystemTimeMillis = System.currentTimeMillis();
                if (DEBUG) {
                    LOGGER.debug("refreshTimeLastActiveImpl - writing System.currentTimeMillis() = " + currentSystemTimeMillis, (Throwable) null);
                }

                AppPreferences.writeLong("pin_timeout_settings", "TIME_WHEN_BACKGROUNDED", currentSystemTimeMillis);
            } else if (DEBUG) {
                LOGGER.debug("refreshTimeLastActiveImpl - PinLockActivity is on the activity stack!", (Throwable) null);
            }

        }
    }

    /**
     * Order matters. The feature flag is checked first. A bypass then returns true without
     * touching the timeout store. Only otherwise does the grace check run, and that check may wipe
     * the bonus.
     */
    public static boolean isEnabled(String caller, boolean byPassPinTimeout, boolean wipeGracePeriod) {
        if (DEBUG) {
            LOGGER.info("isEnabled - caller = " + caller + "; bypassPinTimeout = " + byPassPinTimeout + "; wipeGracePeriod = " + wipeGracePeriod, (Throwable) null);
        }

        boolean enabled = isFeatureEnabled();
        if (enabled) {
            if (byPassPinTimeout) {
                if (DEBUG) {
                    LOGGER.info("isEnabled - PIN lock is enabled and byPassPinTimeout is true; returning true (lock enabled)", (Throwable) null);
                }

                return true;
            } else {
                // Inside the window, the lock is reported as off.
                enabled = !isWithinGracePeriodOfBypassingPinLock(wipeGracePeriod);
                if (DEBUG) {
                    LOGGER.info("isEnabled - PIN lock is enabled; after grace period check, pinIsEnabled = " + enabled, (Throwable) null);
                }

                return enabled;
            }
        } else {
            if (DEBUG) {
                LOGGER.info("isEnabled - PIN lock is not available for current service level OR turned off; returning false", (Throwable) null);
            }

            return false;
        }
    }

    public static void refreshTimeAppLastActive(LockableActivity lockableActivity) {
        if (lockableActivity == null) {
            LOGGER.error("refreshTimeAppLastActive - lockableActivity is null; aborting", (Throwable) null);
        } else {
            refreshTimeLastActive(lockableActivity.isPinLockable());
        }

    }

    /**
     * Bonus durations in milliseconds. addBonusGracePeriod stores them, the grace check adds them
     * to the timeout window, and the handler uses them as its relock delay.
     */
    public enum PinLockBonus {
        FILE_ATTACH(30000),
        SHARE_NOTE(30000),
        START_DALTETRO(30000),
        INSTALL_DALTETRO(30000),
        ANNOTATE_IMAGE(180000),
        ANNOTATE_PDF(180000),
        PROFILE_TAKE_PICTURE(120000),
        PROFILE_USE_PICTURE_FROM_GALLERY(120000),
        TSD_PURCHASE(300000),
        SNAPSHOT_FROM_WIDGET(3000),
        CLIPPER_EDUCATION(30000),
        CAMERA_PROCESS(500),
        SCREEN_ROTATION_WITH_RECREATE(500);

        // Cached largest bonus; -1 until first computed
        private static int sMaxBonus = -1;
        private final int bonusMs;

        private PinLockBonus(int bonusMs) {
            this.bonusMs = bonusMs;
        }

        public static int maxBonus() {
            // Computed on the first call by scanning every constant from -1 upward; with the
            // values above, the result is 300000 (TSD_PURCHASE).
            if (sMaxBonus != -1) {
                return sMaxBonus;
            } else {
                PinLockBonus[] bonuses = values();
                int length = bonuses.length;

                for (int i = 0; i < length; ++i) {
                    PinLockBonus pinLockBonus = bonuses[i];
                    sMaxBonus = Math.max(sMaxBonus, pinLockBonus.bonusValue());
                }

                return sMaxBonus;
            }
        }

        public int bonusValue() {
            return this.bonusMs;
        }
    }
}
