/*
 * Measures free and total device storage, reacts when free space drops below 100 MiB, and formats
 * byte counts for display. getAvailableStorage feeds clearCacheIfNeeded, which clears the caches
 * of other accounts before the active one and records a LowDeviceMemory preference flag.
 * enoughMemoryToContinue and enoughMemoryOrThrow call it and then measure again to decide whether
 * to notify the user and fail. The storage queries return -1 when a size can't be read, and each
 * low-space check here treats -1 as "not low". The formatting helpers pick a localized unit string
 * from SIZE_UNIT_STRINGS, and dumpMemoryInfo logs per-process memory in development and CI builds
 * only.
 */
package com.evernote.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.provider.ProviderCacheUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import app.props.BuildProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * utility/helper methods
 */
public class MemoryUtils {
    protected static final Logger2 LOG = Logger2.getLogger(MemoryUtils.class);

    /**
     * String resource ids ordered by unit, so index n stands for 1024^n bytes; formatSize and
     * formatSizeDecimal step through this order, one index per division by 1024.
     */
    static final int[] SIZE_UNIT_STRINGS = {
            R.string.size_unit_bytes, R.string.size_unit_kb, R.string.size_unit_mb, R.string.size_unit_gb, R.string.size_unit_tb
    };

    /**
     * Names matched against the last column of each top output line; the array length is also how
     * many matches dumpMemoryInfo collects before it stops reading.
     */
    private static final String[] PROCESS_NAMES = new String[]{"com.evernote", "com.evernote:camera"};

    /**
     * Returns true only when a user is logged in and free space was readable and below 100 MiB on
     * entry, whether or not clearing freed anything. Failures inside ProviderCacheUtils.clearCache
     * are swallowed, so a true result does not mean any cache was actually removed.
     */
    public static boolean clearCacheIfNeeded(Context context) {
        if (!AppServices.accountManager().isLoggedIn()) {
            return false;
        }

        long freeMemory;

        freeMemory = MemoryUtils.getAvailableStorage();
        // 100 * 1024 * 1024 = 104,857,600 bytes; an unreadable size (-1) counts as enough space.
        if (freeMemory < 0 || freeMemory >= 100 * 1024 * 1024) {
            return false;
        }

        Account activeAccountInfo = AppServices.accountManager().getAccount();
        boolean attemptedToClearCache = false;
        for (Iterator it = AppServices.accountManager().getAccounts().iterator(); it.hasNext(); ) {
            Account accountInfo = (Account) it.next();

            // Every account except the active one is cleared first, so the active user keeps its
            // cache when this frees enough space.
            if (activeAccountInfo.getUserId() != accountInfo.getUserId()) {
                attemptedToClearCache = true;
                try {
                    ProviderCacheUtils.clearCache(context, accountInfo, false, null);
                } catch (Exception e) {
                }
            }
        }

        // the active account is only cleared when clearing the others did not free enough space
        boolean clearActiveAccount = true;
        // With no other accounts nothing was attempted, so there is no re-measure and the active
        // account is cleared directly.
        if (attemptedToClearCache) {
            freeMemory = MemoryUtils.getAvailableStorage();
            if (freeMemory < 0 || freeMemory >= 100 * 1024 * 1024) {
                clearActiveAccount = false;
            }
        }

        if (clearActiveAccount) {
            LOG.debug("clearCacheIfNeeded()::cleaning activeAccInfo" + activeAccountInfo.info().getUsername(), null);

            attemptedToClearCache = true;
            try {
                ProviderCacheUtils.clearCache(context, activeAccountInfo, false, null);
            } catch (Exception e) {
            }
        }

        // The flag is only ever set to true here, and only after at least one clear was attempted.
        if (attemptedToClearCache) {
            SharedPreferences prefs = AppPreferences.getDefaultPreferences();
            boolean lowMemory = prefs.getBoolean("LowDeviceMemory", false);
            if (!lowMemory) {
                prefs.edit().putBoolean("LowDeviceMemory", true).apply();
            }
        }

        return true;
    }

    /**
     * Reads the first non-header lines of top, sorted by resident memory, and for each tracked
     * process name that matches exactly, logs its Dalvik, native and total memory from
     * ActivityManager. Any failure, including starting top, is logged and not rethrown.
     */
    public static void dumpMemoryInfo() {
        try {
            if (BuildProperties.getInstance(Evernote.getAppContext()).isContinuousIntegration()
                    || BuildProperties.getInstance(Evernote.getAppContext()).isDevelopment()) {
                // "-m 100 -n 1 -d 0" limits the output to 100 processes over a single immediate
                // sample, so the stream ends after one listing.
                Process proc = Runtime.getRuntime().exec("top -m 100 -n 1 -d 0 -s rss");
                BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                try {

                int numProcs = PROCESS_NAMES.length;
                // getProcessMemoryInfo takes an array of pids; this one-slot array is reused for
                // each matched process.
                int[] pids = new int[1];

                String line;
                int linesRead = 0;
                int numProcsFound = 0;
                while ((line = reader.readLine()) != null) {
                    // Stops once as many matches were found as there are names in PROCESS_NAMES.
                    if (numProcsFound == numProcs) {
                        break;
                    }

                    if (line.length() == 0) {
                        continue;
                    }

                    // The first three non-empty lines are treated as top's header and skipped.
                    if (linesRead < 3) {
                        linesRead++;
                        continue;
                    }

                    for (String processName : PROCESS_NAMES) {
                        if (line.indexOf(processName) != -1) {
                            // The first token is taken as the pid and the last as the process
                            // name; an indexOf hit on "com.evernote" also occurs for
                            // "com.evernote:camera", so the exact comparison below tells them
                            // apart.
                            StringTokenizer st = new StringTokenizer(line, " ");
                            String id = st.nextToken();
                            String process = "";
                            while (st.hasMoreTokens()) {
                                process = st.nextToken();
                            }

                            if (processName.equalsIgnoreCase(process)) {
                                pids[0] = Integer.parseInt(id);

                                ActivityManager activityManager = (ActivityManager) Evernote.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                                if (activityManager != null) {
                                    Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(pids);

                                    if (memInfos.length > 0) {
                                        LOG.info("Process [ " + processName + " ] " + "******************\n"
                                                        + "  Dalvik Private Memory  = " + memInfos[0].dalvikPrivateDirty + " KB\n"
                                                        + "  Dalvik PSS(Proportional)  Memory     = " + memInfos[0].dalvikPss + " KB\n"
                                                        + "  Native Private  Memory = " + memInfos[0].nativePrivateDirty + " KB\n"
                                                        + "  Native PSS(Proportional)  Memory     = " + memInfos[0].nativePss + " KB\n"
                                                        + "  Total Private  Memory  = " + memInfos[0].getTotalPrivateDirty() + " KB\n"
                                                        + "  Total PSS(Proportional)  Memory      = " + memInfos[0].getTotalPss() + " KB\n"
                                                , null);
                                    }
                                }
                                numProcsFound++;
                                break;
                            }
                        }
                    }
                }
                } finally {
                    reader.close();
                    proc.destroy();
                }
            }
        } catch (Throwable e) {
            LOG.error("SystemUtils:dumpMemoryInfo", e);
        }
    }

    /**
     * Returns false only when the cache clearing ran and free space is still readable and below
     * 100 MiB afterwards; if no user is logged in or space was never low, it returns true without
     * measuring again.
     */
    public static boolean enoughMemoryToContinue(Context context) {
        if (clearCacheIfNeeded(context)) {
            long freeMemory = getAvailableStorage();

            // Space is measured again because clearCacheIfNeeded may have freed some.
            if (freeMemory >= 0 && freeMemory < 100 * 1024 * 1024) {
                // Flash memory that it's low
                NotificationUtil.INSTANCE.notifyInsufficientStorage(context.getApplicationContext());
                LOG.error("enoughMemoryToContinue()::false", null);
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as enoughMemoryToContinue, but it also tracks an event and throws with the bytes
     * that are left.
     */
    public static void enoughMemoryOrThrow(Context context) throws LowMemoryException {
        // Same two-step check as enoughMemoryToContinue; returning normally means there is enough
        // space or its amount is unknown.
        if (clearCacheIfNeeded(context)) {
            long freeMemory = getAvailableStorage();
            if (freeMemory >= 0 && freeMemory < 100 * 1024 * 1024) {
                // Flash memory that it's low
                NotificationUtil.INSTANCE.notifyInsufficientStorage(context.getApplicationContext());
                LOG.error("enoughMemoryOrThrow()::false", null);

                Tracker2.trackEvent("internal_android_exception", "MemmoryStatus", "LowCacheMemory", 0L);

                // The exception carries the byte count measured after clearing, which is between 0
                // and 100 MiB here.
                throw new LowMemoryException(freeMemory);
            }
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Divides by 1024 with integer truncation until the value is under 1024, moving one unit up
     * each time, then prints it with grouping separators. Example: unit 0 and 5,000,000 give 4,882
     * then 4 at unit 2, shown as "4" plus the MB string.
     */
    private static String formatSize(int unit, long value) {
        while (unit < SIZE_UNIT_STRINGS.length && value >= 1024) {
            value /= 1024;
            unit++;
        }
        return new Formatter().format("%,d %s", value, Evernote.getAppContext().getString(SIZE_UNIT_STRINGS[unit])).toString();
    }

    public static String formatBytes(long bytes) {
        return formatSize(0, bytes);
    }

    /**
     * Like formatSize but keeps a float, so fractions survive: 1,572,864 bytes become 1536 then
     * 1.5, shown as "1.5" plus the MB string.
     */
    public static String formatSizeDecimal(long bytes) {
        int unit = SIZE_UNIT_STRINGS[0];
        float value = bytes;
        for (int sizeUnit : MemoryUtils.SIZE_UNIT_STRINGS) {
            unit = sizeUnit;
            // The loop leaves unit at the first unit where the value is below 1024.
            if (value < 1024) {
                break;
            }
            value /= 1024;
        }
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // Truncates rather than rounds, so 1.999 prints as "1.99" and never rounds up into "2".
        df.setRoundingMode(RoundingMode.DOWN);
        String formattedValue = df.format(value);
        return new Formatter().format("%s %s", formattedValue, Evernote.getAppContext().getString(unit)).toString();
    }

    public static String formatKilobytes(long kilobytes) {
        // A negative size yields an empty string instead of a number.
        if (kilobytes < 0) {
            return "";
        }

        // Zero is handled here because the Math.max below would otherwise turn it into 1.
        if (kilobytes == 0) {
            return new Formatter().format("%,d %s", kilobytes, Evernote.getAppContext().getString(SIZE_UNIT_STRINGS[1])).toString();
        }

        // Callers pass a size in bytes (a note's size); it shows whole KB, rounded down with a
        // minimum of 1: 512 shows as "1 KB" and 2048 as "2 KB".
        return formatSize(1, Math.max(1, kilobytes / 1024));
    }

    public static long getAvailableStorage() {
        return getAvailableSpace(false);
    }

    /**
     * Outside public and release builds, unless ignoreOverride is set, a positive test preference
     * value replaces the real measurement. Otherwise it reports the internal data partition when
     * AppServices.file() says storage is ready and external storage otherwise; any exception gives
     * -1.
     */
    public static long getAvailableSpace(boolean ignoreOverride) {
        try {
            if (!ignoreOverride && !AppServices.features().isPublicBuild() && !AppServices.features().isReleaseBuild()) {
                String sizeString = String.valueOf(PreferenceRegistry.TestPrefs.availableDataSize.getValue());
                if (sizeString != null) {
                    try {
                        long size = Long.parseLong(sizeString);
                        // Zero, negative or unparsable preference values fall through to the real
                        // measurement.
                        if (size > 0) {
                            return size;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // The storage-ready flag chooses which volume is measured; getTotalSpace makes the
            // same choice so both figures refer to one volume.
            if (AppServices.file().isStorageReady()) {
                return getInternalAvailableBytes();
            } else {
                return getExternalAvailableBytes();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns -1 when external storage is not mounted or StatFs fails; otherwise available blocks
     * times block size.
     */
    public static long getExternalAvailableBytes() {
        long ret = -1;
        try {
            if (isExternalStorageMounted()) {
                String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
                StatFs status = new StatFs(externalStoragePath);
                long blockSize = status.getBlockSize();
                long availableBlocks = status.getAvailableBlocks();
                ret = availableBlocks * blockSize;
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Unlike the external variants this has no try/catch, so a StatFs failure propagates;
     * getAvailableSpace turns it into -1.
     */
    public static long getInternalAvailableBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getExternalBlockSize() {
        long ret = -1;
        try {
            if (isExternalStorageMounted()) {
                String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
                StatFs status = new StatFs(externalStoragePath);
                ret = status.getBlockSize();
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Removable external storage gets the generic storage title, built-in storage the
     * phone-specific one.
     */
    public static String getLowStorageTitle(Context context) {
        return Environment.isExternalStorageRemovable()
                ? context.getString(R.string.notification_insufficient_storage_title)
                : context.getString(R.string.notification_insufficient_storage_phone_title);
    }

    public static long getTotalSpace() {
        try {
            if (AppServices.file().isStorageReady()) {
                return getInternalTotalBytes();
            } else {
                return getExternalTotalBytes();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getExternalTotalBytes() {
        long ret = -1;
        try {
            if (isExternalStorageMounted()) {
                String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
                StatFs status = new StatFs(externalStoragePath);
                long blockSize = status.getBlockSize();
                long blockCount = status.getBlockCount();
                ret = blockCount * blockSize;
            }
        } catch (Exception e) {
        }

        return ret;
    }

    public static long getInternalTotalBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        return blockCount * blockSize;
    }

    /**
     * Thrown by enoughMemoryOrThrow; spaceLeft is the free byte count measured when the check
     * failed.
     */
    public static class LowMemoryException extends Exception {
        private long mSpaceLeft = 0;

        public LowMemoryException(long spaceLeft) {
            mSpaceLeft = spaceLeft;
        }

        public long getSpaceLeft() {
            return mSpaceLeft;
        }

        @Override
        public String toString() {
            return super.toString() + "free Memory=" + mSpaceLeft;
        }
    }

    /**
     * Reads the flag that clearCacheIfNeeded sets after it tried to clear caches.
     */
    public static boolean isLowDeviceMemory() {
        return AppPreferences.getDefaultPreferences().getBoolean("LowDeviceMemory", false);
    }

}
