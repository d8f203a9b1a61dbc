/*
 * Gathers process, device and locale helpers together with the crash-reporting entry points. The
 * report* and reportCrash* methods funnel into handleCrash (reportRuntimeException only outside
 * debug builds), which drops null throwables and runs installCrashReporters, moving to a new
 * thread when called on the main thread. installCrashReporters shares one lock with isStarted; it
 * records the first install and afterwards keeps retrying installAppCenter until that method's
 * privacy, build and network gates let it return true. The other helpers are independent reads of
 * build flags, package data, system services, stack frames and preferences, and one of them caches
 * its result in a private preferences file.
 */
package com.evernote.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.evernote.AppPreferences
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.client.Account
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.privacy.PrivacyManager
import component.ComponentLocator
import logging.Logger2
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.util.Locale

object ErrorReporter {
    val LOG = Logger2(ErrorReporter::class.java.simpleName, null)
    /**
     * Single monitor for the three flags below. installCrashReporters writes them and isStarted
     * reads appCenterStarted under it, so a reader on another thread sees the latest value.
     */
    private val lock = Any()
    /**
     * Set by the first installCrashReporters call and never reset.
     */
    private var nativeCrashHandlerChecked = false
    /**
     * True once the first install pass has finished. Later passes only retry installAppCenter.
     */
    private var crashHandlerInstalled = false
    /**
     * Holds the last installAppCenter result. While it is false, installCrashReporters keeps
     * retrying.
     */
    private var appCenterStarted = false
    const val NONE = 0

    // return package version name string
    @JvmStatic
    fun getAppVersion(context: Context): String? {
        val packageName = context.packageName
        var version: String? = null
        try {
            val pi = context.packageManager.getPackageInfo(packageName, 0)
            // Combines name and code, e.g. versionName 7.2 with versionCode 120 gives 7.2(120). If
            // the package lookup throws NameNotFoundException, the result stays null.
            version = pi.versionName + "(" + pi.versionCode + ")"
        } catch (nnfe: PackageManager.NameNotFoundException) {

        }
        return version
    }

    @JvmStatic
    fun getStackTrace(maxLines: Int, stackIndex: Int, forceStackTraces: Boolean): List<String> {
        // Traces are gathered only when forced, or in an internal build with the printStackTraces
        // test preference on. Any other case returns an empty list without touching the stack.
        if (!forceStackTraces && (!Global.features().isInternalBuild() || !PreferenceRegistry.TestPrefs.printStackTraces.get())) {
            return emptyList()
        }

        val stackTraces = arrayListOf<String>()

        // stackIndex skips the innermost frames so the list starts nearer the real caller. The
        // loop stops at maxLines entries or at the stack's end, so maxLines 0 yields an empty
        // list. Each entry reads like at pkg.Cls.method (File.kt:42).
        for (i in stackIndex until Thread.currentThread().stackTrace.size) {
            if (stackTraces.size >= maxLines) {
                break
            }
            val ste = Thread.currentThread().stackTrace[i]
            stackTraces.add("at ${ste.className}.${ste.methodName} " +
                    "(${ste.fileName}:${ste.lineNumber})")
        }

        return stackTraces
    }

    @JvmStatic
    fun getStackTraceString(maxLines: Int): String? {
        // Starts one frame deeper than the two-argument overload (index 5 against 4), never forces
        // traces, and joins the frames with newlines.
        return StringUtils.joinListWithSeparator(getStackTrace(maxLines, 5, false), "\n")
    }

    @JvmStatic
    fun getStackTraceString(maxLines: Int, forceStackTraces: Boolean): String? {
        return StringUtils.joinListWithSeparator(getStackTrace(maxLines, 4, forceStackTraces), "\n")
    }

    @JvmStatic
    fun getAppStartManager(): AppProcess {
        // Looks the component up through the application context, so the result does not depend on
        // any caller's context.
        val ctx = Evernote.getAppContext()
        return ComponentLocator.find(ctx, ApplicationComponent::class.java).appProcess()
    }

    @JvmStatic
    fun readRawResource(context: Context, rawResourceId: Int): String {
        // Reads in 1024-char chunks into an in-memory writer. On IOException the error is logged
        // and whatever was read so far is returned, so a failed read gives a partial or empty
        // string rather than an exception.
        val buf = CharArray(1024)
        var inReader: InputStream? = null
        val sb = StringWriter()

        try {
            inReader = context.resources.openRawResource(rawResourceId)
            // No charset is given, so the reader decodes with the platform default.
            val reader = InputStreamReader(inReader)
            var n: Int
            while ((reader.read(buf).also { n = it }) >= 0) {
                sb.write(buf, 0, n)
            }
        } catch (e: IOException) {
            Logger2.logError(e, "Failed to load resource from activity $context")
        } finally {
            // Only the underlying stream is closed, and a close failure is swallowed so it cannot
            // replace the result.
            if (inReader != null) {
                try {
                    inReader.close()
                } catch (e: IOException) {
                }

            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun getSystemProperty(propName: String): String? {
        val context = Evernote.getAppContext()
        // Values are cached per property name in a private preferences file. After the first
        // stored read the reflective lookup is skipped, so later changes to the property are not
        // seen.
        val prefs = context.getSharedPreferences("SystemUtils.pref", Context.MODE_PRIVATE)
        var value: String? = null
        if (prefs.contains(propName)) {
            value = prefs.getString(propName, null)
        } else {
            try {
                // android.os.SystemProperties is a hidden platform class, so it is reached by
                // reflection. get(String) is static, hence the null receiver in invoke.
                value = Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", String::class.java)
                    .invoke(null, propName) as String?
                prefs.edit().putString(propName, value).apply()
            } catch (ignore: Exception) {
                // On failure the value stays null and nothing is cached, so the next call tries
                // reflection again.
                LOG.error("Couldn't find class android.os.SystemProperties", ignore)
            }

        }
        return value
    }

    @JvmStatic
    @WorkerThread
    fun getWebViewVersion(context: Context): String? {
        // blockingGet waits for the provider's single to emit and rethrows its error, which is why
        // this must run off the main thread.
        return ComponentLocator.find(context, ApplicationComponent::class.java)
            .ceWebViewProvider().versionSingle.blockingGet().version
    }

    /** True when the device's network goes through a configured HTTP proxy. */
    @JvmStatic
    fun hasBlockingProxy(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager
        // as? turns an unexpected service type into null. A null service, proxy or host all end as
        // false, so only a non-empty host gives true.
        return !TextUtils.isEmpty(connectivity?.defaultProxy?.host)
    }

    @JvmStatic
    fun hasLoggedInAccount(): Boolean {
        // Returns on the first account whose session is logged in. An empty account list gives
        // false.
        val accounts = AppServices.accountManager().getAccounts().iterator()
        while (accounts.hasNext()) {
            if ((accounts.next() as Account).session.isLoggedIn()) {
                return true
            }
        }
        return false
    }

    private fun installAppCenter(): Boolean {
        // Three gates come first, each returning false with no side effects: privacy consent not
        // given, an internal build without reportCrashesOnInternal, and the ChinaNetworkUtil
        // block.
        if(!PrivacyManager.isPrivacyAgreed()) {
            return false
        }
        if (Global.features().isInternalBuild() && !PreferenceRegistry.TestPrefs.reportCrashesOnInternal.get()) {
            return false
        }
        if (ChinaNetworkUtil.needToBlockDataUsage(Evernote.getAppContext())) {
            return false
        }
        var result = true
        try {
            LOG.debug("installAppCenter - registered crash listener", null)
            LOG.debug("AppCenter - start", null)

            // A pending sendCrashesOnStartup flag is consumed here. An exception from the
            // preference access is logged and makes the result false, which installCrashReporters
            // treats as not started.
            val pref = PreferenceRegistry.sendCrashesOnStartup
            if (pref.get()) {
                pref.set(false)
            }
        } catch (exc: Exception) {
            LOG.error("Failed to register crash managers!!!!!!", exc)
            result = false
        }

        return result
    }

    @JvmStatic
    fun installCrashReporters(): Boolean {
        synchronized(lock) {
            // Runs once per process. Both branches mark the check done; the test-runner branch
            // only adds a warning.
            if (!nativeCrashHandlerChecked) {
                // We do not want to install the native crash handler during unit tests. so check
                // for that case and skip running the logic for it.
                if ("robolectric" == Build.FINGERPRINT) {
                    LOG.warn("Running robolectric unit tests, skip setting native crash handler", null)
                    nativeCrashHandlerChecked = true
                } else {
                    nativeCrashHandlerChecked = true
                }
            }
        }

        synchronized(lock) {
            // After the first pass, this only retries installAppCenter while it keeps returning
            // false, e.g. until privacy consent is given. The method returns true on every path,
            // so its result does not say whether reporting started; isStarted does.
            if (crashHandlerInstalled) {
                if (!appCenterStarted) {
                    appCenterStarted = installAppCenter()
                }
                return true
            }
            // The lock is held across installAppCenter, so concurrent callers, such as the threads
            // handleCrash spawns, run it one at a time.
            appCenterStarted = installAppCenter()
            crashHandlerInstalled = true
            return true
        }
    }

    /** Whether crash reporting has started: installCrashReporters has run and App Center came up. */
    @JvmStatic
    fun isStarted(): Boolean = synchronized(lock) { appCenterStarted }

    /**
     * && binds tighter than ||, so the brand test needs both Build.BRAND and Build.DEVICE to start
     * with generic. Every other condition is enough on its own.
     */
    @JvmStatic
    fun isEmulator(): Boolean {
        // returns true for android studio emulator and genymotion
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT

    }

    @JvmStatic
    fun isFlowDevice(): Boolean {

        // toLowerCase uses the default locale. A model of Flow or FLOW matches, while FlowX does
        // not.
        return Build.MODEL.toLowerCase() == "flow"
    }

    @JvmStatic
    fun isSystemApp(context: Context): Boolean {
        val pkgMgr = context.packageManager
        try {
            val packageName = context.packageName
            val systemApp = pkgMgr.getApplicationInfo(packageName, 0)
            // FLAG_SYSTEM is set for apps installed on the system image. A failed package lookup
            // falls through to false.
            return (systemApp.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        } catch (ignore: PackageManager.NameNotFoundException) {
        }

        return false
    }

    @JvmStatic
    @Deprecated("Deprecated")
    fun isRtlInputMethodEnabled(): Boolean {
        val locale = Locale.getDefault()
        // An RTL default locale answers true without querying the input method service.
        if (isRtl(locale)) {
            // if the default locale is RTL we don't need to check it in the input methods
            return true
        }

        val wrapper = SystemServices.getInputMethodManagerWrapper(Evernote.getAppContext())

        val inputMethodInfos = wrapper.inputMethodManager.enabledInputMethodList

        try {
            for (inputMethodInfo in inputMethodInfos) {
                // The true argument includes implicitly enabled subtypes. A null list skips that
                // input method.
                val subtypeList = wrapper.inputMethodManager.
                    getEnabledInputMethodSubtypeList(inputMethodInfo, true) ?: continue

                for (subtype in subtypeList) {
                    try {
                        // Only keyboard-mode subtypes count. An exception for one subtype is
                        // swallowed and the next one is checked, while an exception from the outer
                        // listing ends the scan with false.
                        if (subtype.mode == "keyboard") {
                            val localeStr = subtype.locale
                            LOG.debug("Available input method locale: $localeStr", null)
                            if (isRtl(Locale(localeStr))) {
                                return true
                            }
                        }
                    } catch (ignore: Exception) {
                    }
                }
            }
        } catch (ignore: Exception) {
        }

        return false
    }

    @JvmStatic
    @JvmOverloads
    fun isRtl(locale: Locale = Locale.getDefault()): Boolean {
        try {
            val name = locale.getDisplayName(locale)
            if (!TextUtils.isEmpty(name)) {
                // Decides by the first character of the display name, which is rendered in the
                // locale itself. An empty name or an exception gives false.
                val directionality = Character.getDirectionality(name[0]).toInt()
                // E.g. Locale(ar) has a display name starting with an Arabic letter, whose
                // directionality is RIGHT_TO_LEFT_ARABIC, so the result is true. Locale(en) gives
                // English, whose E is left-to-right, so the result is false.
                val result = (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT.toInt()
                        || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC.toInt())
                LOG.debug("isRTL(): $locale result:$result", null)

                return result
            }
        } catch (e: Exception) {
            LOG.error("isRTL(): failed", e)
        }

        return false
    }

    // Returns `true` if the app wasn't launched yet or the China network check blocks data usage
    @JvmStatic
    fun shouldBlockDataUsage(): Boolean {
        val context = Evernote.getAppContext()
        // The launch check runs first, so the network check is never consulted before the user has
        // opened the app once.
        if (!PreferenceRegistry.appLaunchedByUserOnce.get()) {
            LOG.debug("needToBlockDataUsage - app wasn't launched, yet", null)
            return true
        }

        if (ChinaNetworkUtil.needToBlockDataUsage(context)) {
            LOG.debug("needToBlockDataUsage - china utils returned true", null)
            return true
        }

        return false
    }

    @JvmStatic
    fun reportCrash(e: Throwable?) {
        // Unlike report, this does not log the throwable first.
        handleCrash(e, false)
    }

    /**
     * A problem that the app survives: logged, and handed on like a crash.
     */
    @JvmStatic
    fun report(e: Throwable?) {
        // Logs at error level before handing on, so warnings and exceptions routed here also
        // appear as errors in the log.
        LOG.error("report", e)
        handleCrash(e, false)
    }

    @JvmStatic
    fun reportException(e: Throwable?) = report(e)

    /**
     * True when the process runs under a test runner (JUnit is on the class path).
     */
    @JvmStatic
    fun isRunningTests(): Boolean {
        // Class.forName both looks up and initialises the class. The result is not cached, so each
        // call repeats the lookup.
        return try {
            Class.forName("org.junit.Test")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * The frame depth levels above this call, as "Class.method:line" (without the line when
     * withLine is false), for debug logs.
     */
    @JvmStatic
    @JvmOverloads
    fun getCallerInfo(depth: Int, withLine: Boolean = true): String {
        val trace = Throwable().stackTrace
        if (depth >= trace.size) {
            return "unknown"
        }
        val frame = trace[depth]
        return frame.className + "." + frame.methodName + if (withLine) ":" + frame.lineNumber else ""
    }

    /**
     * Adds one to depth to step over its own frame, so a given depth names the same frame relative
     * to its caller as getCallerInfo would.
     */
    @JvmStatic
    fun callerTag(depth: Int, withLine: Boolean): String = getCallerInfo(depth + 1, withLine)

    /** A random id of length hex digits (at most 32), to tell log lines of one call apart. */
    @JvmStatic
    fun randomId(length: Int): String = java.util.UUID.randomUUID().toString().replace("-", "").take(length)

    @JvmStatic
    fun reportWarning(e: Throwable?) = report(e)

    private fun handleCrash(e: Throwable?, alwaysReport: Boolean) {
        // A null throwable is dropped before any setup work.
        if (e == null) {
            return
        }

        // installCrashReporters takes the lock and reads preferences, so on the main thread it is
        // moved to a fresh thread. Elsewhere it runs inline and the caller waits for it.
        if (NetworkUtils.isMainThread()) {
            Thread(Runnable{
                installCrashReporters()
            }).start()
        } else {
            installCrashReporters()
        }
    }

    @JvmStatic
    fun reportCrashAlways(e: Throwable?) {
        // Passes alwaysReport as true; it is the only caller that does.
        handleCrash(e, true)
    }

    @JvmStatic
    fun sendPreviousCrashes(consented: Boolean) {
        // Automatic sending defaults to on. If it is off, or the build is internal without
        // reportCrashesOnInternal, only an explicit consent lets the call go past this point.
        if (!AppPreferences.getDefaultBoolean("automatically_send_crash_logs", true)
            || Global.features().isInternalBuild() && !PreferenceRegistry.TestPrefs.reportCrashesOnInternal.get()) {
            if (!consented) {
                LOG.debug("sendPreviousCrashesToServer - shouldReportCrashes returned false and no consent; aborting", null)
                return
            } else {
                LOG.debug("sendPreviousCrashesToServer - shouldReportCrashes returned false but has consent; continuing", null)
            }
        }

        ChinaNetworkUtil.needToBlockDataUsage(Evernote.getAppContext())
    }

    @JvmStatic
    fun reportRuntimeException(e: RuntimeException) {
        if (Global.features().isDebugBuild()) {
            // Debug builds rethrow so the failure surfaces at its source. Other builds treat it as
            // a report.
            throw e
        }
        handleCrash(e, false)
    }
}
