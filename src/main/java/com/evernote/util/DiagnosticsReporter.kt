/*
 * Builds a plain-text diagnostics report from account database state, device and install details,
 * extra metadata and breadcrumbs, and zips it with breadcrumb, database, log and ENML files for a
 * bug report. buildReport calls buildLogText for the summary text, then zipAllLogs or zipEnmlLogs
 * to collect files, and both of those end in zipFiles, which writes one archive under the log
 * path. Every text section writes "name: value" lines through appendField into one StringBuilder
 * that is passed down the calls. The metadata map is state shared between addMetadata and the
 * device section. The other public helpers gate debug output on verboseLogging or on whether the
 * build is public, and render Intents and arrays as text.
 */
package com.evernote.util

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.breadcrumb.BreadcrumbLog
import app.breadcrumb.Breadcrumbs
import component.ComponentLocator
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.edam.LogFileAttachment
import com.evernote.client.Account
import com.evernote.client.StorageMigrationJob
import com.evernote.provider.AccountDatabaseHelper
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.oldEverTask.R
import dalvik.system.DexClassLoader
import ce.dispatch.EditorType
import app.promo.BugReport
import app.inject.LogManagerProvider
import logging.Logger2
import app.sharing.model.ResourceKind
import app.props.BuildProperties
import app.provider.uri.SdCardManager
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Arrays
import java.util.ConcurrentModificationException
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A singleton with no per-call state apart from the metadata map, so every caller shares that map.
 */
object DiagnosticsReporter {

    private val logger = Logger2.getLogger(DiagnosticsReporter::class.java)

    /**
     * Read once when the object is first initialized; later changes to the feature flag are not
     * seen by logIfVerbose or printStackTraceIfVerbose.
     */
    @JvmField
    val verboseLogging: Boolean = Global2.features().isVerboseLoggingEnabled()

    /**
     * Read once from the system property; buildReport uses it twice to end the summary text.
     */
    @JvmField
    val lineSeparator: String? = System.getProperty("line.separator")

    /**
     * Extra metadata that is appended to the device info section.
     */
    private val metadata = HashMap<String, String?>()

    /**
     * The order of this array fixes the cursor indexes read in appendErrorRecord: 0 guid, 1
     * linked_notebook_guid, 2 type, 3 date, 4 count, 5 error. Reordering it would shift those
     * reads.
     */
    private val errorRecordColumns =
            arrayOf("guid", "linked_notebook_guid", "type", "date", "count", "error")

    /**
     * append user and db information
     */
    private fun appendAccountInfo(account: Account, builder: StringBuilder, context: Context, isVerboseLoggingEnabled: Boolean) {
        // The section runs in this order: identity fields, database handle details, database file
        // details, item counts, sync interval, accessibility, offline search, then one block per
        // stored sync error.
        builder.append("Account Info\n")
        builder.append("----------------------------------------\n")

        // Set to true only when a database handle was obtained below. It gates every provider
        // query later in this method, so none of them runs when opening the database failed.
        var dbWritable = false
        // Set when the account's helper is not a provider database helper; no db status is reported then
        var skipDatabaseStatus = false

        builder.appendField("UserId", account.userId().toString())
            // buildLogText passes true only in its verbose or unlimited branch, so email and
            // username appear only in that layout.
            if (isVerboseLoggingEnabled) {
                builder.appendField("Email", account.info().email)
                builder.appendField("Username", account.info().username)
            }
        builder.appendField("Business Context", account.isBusinessContext().toString())
        builder.appendField("Business Only Account", account.info().isBob().toString())
        builder.appendField("Legacy Business Account", account.info().isBusinessLinked().toString())
        builder.appendField("Service", account.info().getServiceUrl())
        run {
            var db: SQLiteDatabase? = null
            try {
                val helper = account.databaseHelper()
                // Only an AccountDatabaseHelper is asked for a database here. Any other helper
                // type writes no database fields and also suppresses the file-path block below.
                if (helper is AccountDatabaseHelper) {
                    db = helper.getWritableDatabaseOrRecover(false)
                    val dbPath = db!!.path
                    builder.appendField("Path from DB instance", dbPath)
                    builder.appendField("Version", db.version.toString())
                    builder.appendField("Read only", db.isReadOnly.toString())
                } else {
                    skipDatabaseStatus = true
                }
            } catch (e: Exception) {
                // The exception text is reported in place of the fields. db stays null, so
                // dbWritable ends false and all later queries are skipped.
                builder.appendField("Failed to get writable DB", e.toString())
            }

            // Means only that a handle was obtained. A read-only handle still counts, and its
            // read-only state is reported above.
            dbWritable = db != null
        }

        if (!skipDatabaseStatus) {
            try {
                // Uses the path stored in the account info rather than the open handle, so this
                // block still runs when opening the database failed.
                val dbPath = account.info().lastDbFilePath
                builder.appendField("DB pref Path", dbPath)

                // A null or empty path writes only the "DB pref Path" line.
                if (!TextUtils.isEmpty(dbPath)) {
                    val dbFile = File(dbPath!!)
                    builder.appendField("DB file on sdcard exists", dbFile.exists().toString())
                    if (dbFile.exists()) {
                        builder.appendField("DB size in bytes", dbFile.length().toString())
                        builder.appendField("lastModified", Date(dbFile.lastModified()).toString())
                    }
                }
            } catch (ex: Exception) {
                builder.appendField("Error getting db values", ex.toString())
                logger.error("error while fetching db: $ex", ex)
            }
        }

        // One cursor variable is reused by every query below, and each finally closes whatever it
        // currently holds.
        var cursor: Cursor? = null
        if (dbWritable) {
            try {
                // Each count runs in its own try. A failure writes the exception text under the
                // same label, and the next count still runs. A null cursor is reported as 0.
                cursor = account.provider()
                        .query(Uri.withAppendedPath(ProviderUris.providerRootUri, "allnotes"), arrayOf("guid"), null, null, null)
                val count = if (cursor == null) 0 else cursor!!.count
                builder.appendField("Notes count", count.toString())
            } catch (e: Exception) {
                builder.appendField("Notes count", e.toString())
                logger.error("getDBStatus()::Note count=", e)
            } finally {
                cursor?.close()
            }

            try {
                cursor = account.provider()
                        .query(ProviderUris.ResourceUris.CONTENT_URI, arrayOf("guid"), null, null, null)
                val count = if (cursor == null) 0 else cursor!!.count
                builder.appendField("Resource count", count.toString())
            } catch (e: Exception) {
                builder.appendField("Resource count", e.toString())
                logger.error("getDBStatus()::Resource count", e)
            } finally {
                cursor?.close()
            }

            try {
                cursor = account.provider()
                        .query(Uri.withAppendedPath(ProviderUris.providerRootUri, "alllinkednotes"), arrayOf("guid"), null, null, null)
                val count = if (cursor == null) 0 else cursor!!.count
                builder.appendField("Linked Notes count", count.toString())
            } catch (e: Exception) {
                builder.appendField("Linked Notes count", e.toString())
                logger.error("getDBStatus()::Linked Notes count=", e)
            } finally {
                cursor?.close()
            }

            try {
                cursor = account.provider()
                        .query(ProviderUris.LinkedResourceUris.CONTENT_URI, arrayOf("guid"), null, null, null)
                val count = if (cursor == null) 0 else cursor!!.count
                builder.appendField("Linked Resource count", count.toString())
            } catch (e: Exception) {
                builder.appendField("Linked Resource count", e.toString())
                logger.error("getDBStatus()::Linked Resource", e)
            } finally {
                cursor?.close()
            }

        }

        val appPreferences = AppPreferences.getAppPreferences(context)
        // "NOT SET" is written when the preference has never been stored.
        val syncInterval = appPreferences.getString("sync_interval", "NOT SET")
        builder.appendField("Sync Interval", syncInterval)

        // Accessibility
        val accessibilityServices = AccessibilityUtils.countEnabledAccessibilityServices(context)
        builder.appendField("Accessibility", "" + accessibilityServices)

        // Offline Search-specific inspection
        if (!OfflineSearchUtil.isOfflineSearchEnabled()) {
            // These lines are written directly rather than through appendField, so they carry no
            // "name: " prefix.
            builder.append("Offline Search is deactivated \n")
            //offline search is deactivated
        } else {
            builder.append("Offline Search is activated \n")
            //offline search is activated
            if (account.info().isSearchIndexed) {
                builder.append("Offline Search Index is ready \n")
                //offline search is ready
            }

            if (dbWritable) {
                try {

                    // ENML COUNT is the number of index rows whose content_id is enml. A null
                    // cursor or any exception omits the line silently.
                    cursor = account.provider().query(
                            ProviderUris.SearchIndexUris.CONTENT_URI,
                            arrayOf("note_guid"),
                            "content_id =? ",
                            arrayOf("enml"),
                            null)

                    if (cursor != null) {
                        builder.append("ENML COUNT=").append(cursor!!.count).append("\n")
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }

                try {

                    // RES COUNT is the number of index rows whose content_id is neither enml nor
                    // meta. Failures are dropped in the same way as above.
                    cursor = account.provider().query(
                            ProviderUris.SearchIndexUris.CONTENT_URI,
                            arrayOf("note_guid"),
                            "content_id <> 'enml' AND content_id <> 'meta'",
                            null,
                            null)

                    if (cursor != null) {
                        builder.append("RES COUNT=").append(cursor!!.count).append("\n")
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }

            }
        }

        if (dbWritable) {
            try {

                // Writes one field block per row of the sync error table through
                // appendErrorRecord. An empty table, a null cursor or a failed query adds nothing.
                cursor = account.provider().query(
                        ProviderUris.SyncErrorUris.CONTENT_URI,
                        errorRecordColumns,
                        null,
                        null,
                        null)

                // moveToFirst returns false on an empty result, so the loop is entered only when
                // at least one row exists.
                if (cursor != null && cursor!!.moveToFirst()) {
                    while (!cursor!!.isAfterLast) {
                        appendErrorRecord(builder, cursor!!)
                        cursor!!.moveToNext()
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }

        }

        builder.append("-------------------------\n")
    }

    /**
     * append device and install configuration information
     */
    @WorkerThread
    private fun appendDeviceInfo(builder: StringBuilder, context: Context) {
        // Fields are written in a fixed order: build and display, versions, locale and layout,
        // paths and storage, installer, root and Xposed checks, then the caller-added metadata.
        builder.append("Device and Install Info\n")
        builder.append("----------------------------------------\n")

        var telephonyManager: TelephonyManager? = null
        try {
            telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        } catch (e: Exception) {
        }

        val buildProperties = BuildProperties.getInstance(context)

        builder.appendField("Brand", Build.BRAND)
        builder.appendField("Model", Build.MODEL)
        builder.appendField("Product", Build.PRODUCT)
        builder.appendField("Display", Build.DISPLAY)
        builder.appendField("Display Width", NetworkUtils.getDisplayWidth().toString())
        builder.appendField("Display Height", NetworkUtils.getDisplayHeight().toString())
        builder.appendField("Display Density", NetworkUtils.getDisplayDensity().toString())

        builder.appendField("Android version", Build.VERSION.RELEASE)
        builder.appendField("Preloaded", ErrorReporter.isSystemApp(context).toString())
        builder.appendField("IsTablet", TabletDetector.isTablet().toString())
        builder.appendField("Evernote version", ErrorReporter.getAppVersion(context))
        builder.appendField("Evernote revision", buildProperties.getInfo(BuildProperties.InfoKey.REVISION))
        builder.appendField("Evernote type", buildProperties.getInfo(BuildProperties.InfoKey.BUILD_TYPE))
        builder.appendField("WebView version", ErrorReporter.getWebViewVersion(context))
        builder.appendField("Editor version Uno", EditorType.CE_UNO.version)
        builder.appendField("Editor version Classic", EditorType.CE_CLASSIC.version)

        builder.appendField("Network operator", null)

        // Locale through Resources-Folder share one try. A failure stops the block at that field,
        // drops the fields after it and reports nothing.
        try {
            builder.appendField("Locale", Locale.getDefault().toString())
            builder.appendField("isRTL", ErrorReporter.isRtl().toString())
            builder.appendField("Package", context.packageName)
            builder.appendField("Arch", System.getProperty("os.arch"))
            builder.appendField("Arch supported", Arrays.toString(Build.SUPPORTED_ABIS))

            // Any value other than portrait, including undefined, is reported as Landscape.
            val orientation = context.resources.configuration.orientation
            builder.appendField("Orientation", if (orientation == Configuration.ORIENTATION_PORTRAIT)
                "Portrait"
            else
                "Landscape")

            // The string is read from the build's resources, so it shows which resource folder the
            // device resolved.
            val resourcesFolder = context.resources.getString(R.string.resources_folder)
            builder.appendField("Resources-Folder", resourcesFolder)
        } catch (e: Exception) {
        }

        //
        // The data path lookup may throw, in which case the error is reported instead
        //
        try {
            // A failure is logged and written as "Error: " plus the exception, so the field is
            // never missing.
            val dataPath = Global2.file().getBasePath()
            builder.appendField("Data path", dataPath)
        } catch (e: Exception) {
            logger.error("Couldn't get data path", e)
            builder.appendField("Data path", "Error: $e")
        }

        // Each storage line reads "available / total", both formatted by MemoryUtils.
        builder.appendField("Internal storage", (MemoryUtils.formatBytes(MemoryUtils.getInternalAvailableBytes()) + " / " +
                MemoryUtils.formatBytes(MemoryUtils.getInternalTotalBytes())))

        builder.appendField("External storage", (MemoryUtils.formatBytes(MemoryUtils.getExternalAvailableBytes()) + " / " +
                MemoryUtils.formatBytes(MemoryUtils.getExternalTotalBytes())))

        builder.appendField("SDCardStatus", SdCardManager.getSdCardStatus(context))

        var installerPackage: String? = null
        try {
            // A failure leaves installerPackage null, and the field then shows the text "null".
            installerPackage = Evernote.getAppContext().packageManager.getInstallerPackageName("com.obnevio.oldEverTask")
        } catch (e: Exception) {
            ErrorReporter.LOG.error("couldn't get installer package", e)
        }

        builder.appendField("Installer", installerPackage)
        builder.appendField("Rooted", StorageMigrationJob.isDeviceRooted().toString())

        // Two checks run in turn. First the bridge jar is loaded and getXposedVersion is called by
        // reflection. If that does not report active, the current thread's stack is scanned. A
        // Throwable in either check leaves the flag as it was.
        var xposedBridgeActive = false
        try {
            val xposedBridgeJar = File("/system/framework/XposedBridge.jar")
            if (xposedBridgeJar.exists()) {
                // getDir creates the app-private "dex" directory when it does not exist.
                // DexClassLoader needs it as the output directory for the loaded jar.
                val dexOutputDir = Evernote.getAppContext().getDir("dex", Context.MODE_PRIVATE)

                // Add jar into dalvik ClassLoader
                val cl = DexClassLoader(xposedBridgeJar.path, dexOutputDir.path, null, ClassLoader.getSystemClassLoader())

                // Checks if class de.robv.android.xposed.XposedBridge exists.
                val myClass = cl.loadClass("de.robv.android.xposed.XposedBridge")

                // The method we want to access.
                val myMethod = myClass.getDeclaredMethod("getXposedVersion")
                // Allows the call even when the method is not public.
                if (!myMethod.isAccessible) {
                    myMethod.isAccessible = true
                }

                // A non-null version means the Xposed bridge is active.
                val ret = myMethod.invoke(null)
                // Invoked with no receiver, which succeeds only for a static method. Otherwise the
                // exception falls into the catch below and the flag stays false.
                xposedBridgeActive = ret != null
            }
        } catch (t: Throwable) {
            //No interest
        }

        if (!xposedBridgeActive) {
            try {
                // Marks the flag only when a frame of the current call stack contains
                // XposedBridge.main.
                val stackTrace = Thread.currentThread().stackTrace
                for (el in stackTrace) {
                    if (el.toString().contains("XposedBridge.main")) {
                        xposedBridgeActive = true
                        break
                    }
                }
            } catch (t: Throwable) {
                /*No interest*/
            }

        }

        builder.appendField("Xposed", xposedBridgeActive.toString())

        // Entries are written in HashMap iteration order, which is undefined. If addMetadata
        // changes the map during the loop, the iterator may throw. The section then ends early,
        // keeping the lines already written.
        try {
            val metadataEntrySet = metadata.entries.iterator()
            while (metadataEntrySet.hasNext()) {
                val (key, value) = metadataEntrySet.next()
                builder.appendField(key, value)
            }
        } catch (ex: ConcurrentModificationException) {
            logger.warning("Additional metadata map modified while writing", ex)
        }

        builder.append("-------------------------\n")
    }

    /**
     * Logs the message as an error and appends it on a new line of the builder. A null message
     * does nothing.
     */
    private fun logAndAppend(msg: String?, builder: StringBuilder?) {
        if (null != msg) {
            logger.error(msg, null)
            var newBuilder = builder
            if (null == newBuilder) {
                newBuilder = StringBuilder()
            }
            newBuilder!!.append("\n")
            newBuilder!!.append(msg)
        }
    }

    /**
     * Reads the columns by their index in errorRecordColumns. The date is taken as epoch
     * milliseconds, and a type value that ResourceKind does not map is written as "Unknown". The
     * linked notebook line appears only when that column is non-null.
     */
    private fun appendErrorRecord(builder: StringBuilder, cursor: Cursor) {
        builder.appendField("Exception", cursor.getString(5))
        builder.appendField("Date", Date(cursor.getLong(3)).toString())

        val type = ResourceKind.fromValue(cursor.getInt(2))
        builder.appendField("Type", if (type == null) "Unknown" else type.toString())
        builder.appendField("Guid", cursor.getString(0))

        val linkedGuid = cursor.getString(1)
        if (linkedGuid != null)
            builder.appendField("Linked Notebook Guid", linkedGuid)

        builder.appendField("Count", cursor.getInt(4).toString())
    }

    /**
     * The summary is always built with verbose true, so account sections come first and include
     * email and username. A null or empty noteGuid zips the logs of every account. Otherwise only
     * that note's ENML file is added to the database and breadcrumb files.
     */
    @JvmStatic
    fun buildReport(account: Account?, context: Context, noteGuid: String?, overwriteDecryption: Boolean): BugReport {
        var summary = buildLogText(context, true)
        // Ends the summary with two line separators before it is written into the archive.
        summary += lineSeparator + lineSeparator

        //Create the report
        val report = BugReport()

        report.applicationVersion = ErrorReporter.getAppVersion(context)

        //Add the zip file
        val logFile = if (TextUtils.isEmpty(noteGuid)) zipAllLogs(context, summary) else zipEnmlLogs(account, context, summary, noteGuid, overwriteDecryption)
        // When zipping yields no file, the report carries no log attachment.
        if (logFile != null) {
            val logFileAttachment = LogFileAttachment(account, null, Uri.fromFile(logFile))
            report.logFile = logFileAttachment
        }

        report.osInfo = Build.VERSION.RELEASE
        report.deviceInfo = Build.DEVICE

        // carrierInfo is set only for a non-empty operator name. Otherwise it keeps BugReport's
        // default.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (telephonyManager != null) {
            val carrier = telephonyManager.networkOperatorName
            if (!TextUtils.isEmpty(carrier)) {
                report.carrierInfo = carrier
            }
        }

        return report
    }

    /**
     * Every call writes the same logs.zip under the log path and deletes any earlier copy first,
     * so each report replaces the last one. The summary goes into summary.txt only when it is
     * non-empty, and input files follow in list order.
     */
    private fun zipFiles(files: ArrayList<File>, summary: CharSequence): File? {
        var out: ZipOutputStream? = null
        var logFile: File? = null

        try {
            // Files are copied through this 1024-byte buffer, one read at a time.
            val buf = ByteArray(1024)

            logger.debug("Zipping files: $files", null)

            val zipFilePath = Global2.file().getLogPath() + "/logs.zip"

            logFile = File(zipFilePath)
            if (logFile!!.exists()) {
                logFile!!.delete()
            }

            out = ZipOutputStream(FileOutputStream(logFile))

            // Add summary to zip
            if (!TextUtils.isEmpty(summary)) {
                try {
                    out!!.putNextEntry(ZipEntry("summary.txt"))
                    out!!.write(summary.toString().toByteArray(Charset.defaultCharset()))
                    out!!.closeEntry()
                } catch (e: IOException) {
                }

            }

            // Add each file into zip
            for (logFileLocal in files) {
                // The stream opens outside the inner try. If a file cannot be opened, the
                // exception reaches the outer catch and stops zipping all remaining files.
                val inLocal = FileInputStream(logFileLocal)

                try {
                    logger.debug("Adding file to zip: $logFileLocal", null)

                    var name = logFileLocal.name
                    // One leading dot is removed from the entry name, so ".trace.txt" is stored as
                    // "trace.txt". A name that is already in the archive makes putNextEntry throw
                    // a ZipException. That is an IOException, so the file is skipped.
                    if (name.startsWith(".")) {
                        name = name.substring(1)
                    }
                    out!!.putNextEntry(ZipEntry(name))
                    var len: Int = inLocal.read(buf)
                    // read returns -1 at end of file. The loop also stops on 0, so it ends when
                    // nothing more is returned.
                    while (len > 0) {
                        out!!.write(buf, 0, len)
                        len = inLocal.read(buf)
                    }
                    out!!.closeEntry()
                } catch (ex: IOException) {
                    // Only add readable files
                } finally {
                    try {
                        inLocal.close()
                    } catch (ex: Exception) {
                    }

                }
            }
        } catch (e: IOException) {
            // Stop zipping; whatever was written so far is kept
        } finally {
            // close finishes the archive by writing its directory. The file is returned even after
            // a caught IOException, so it may hold only some of the entries.
            try {
                if (out != null) {
                    out!!.flush()
                    out!!.close()
                }
            } catch (ex: Exception) {
            }

        }

        return logFile
    }

    // Gathers the breadcrumb files and, outside public builds, the account's db file
    private fun getDbFileList(account: Account?, context: Context): ArrayList<File> {
        // Copies the breadcrumb file list into a new list, so later additions do not touch the
        // collection Breadcrumbs returned.
        val logFiles = ArrayList<File>(Breadcrumbs.getCriticalFiles())

        // In public builds only the breadcrumb files are returned.
        if (!Evernote.isPublicBuild()) {
            try {
                // A null account throws here. The Throwable catch below absorbs it, and the list
                // keeps only the breadcrumb files.
                val accountInfo = account!!.info()

                val dbFilePath = AccountDatabaseHelper.getDBFilePath2(context, accountInfo)
                val dbFile = File(dbFilePath)
                if (dbFile.exists()) {
                    // 8 MB
                    if (dbFile.length() < 8388608L) {
                        logFiles.add(dbFile)

                        logger.debug("db file is added: $dbFile", null)
                    } else {
                        logger.debug("db file is too big to be added into zipped list", null)
                    }
                }
            } catch (err: Throwable) {
                logger.debug("error while db file add into zipped list", null)
            }

        }

        return logFiles
    }

    /**
     * Adds the given note's ENML file to the breadcrumb and database files, then zips them. A null
     * account adds no ENML file and writes no message. overwriteDecryption is only passed through
     * to getEnmlPath.
     */
    @JvmStatic
    fun zipEnmlLogs(account: Account?, context: Context, logBuilder: String, noteGuid: String?,
                    overwriteDecryption: Boolean): File? {
        var summary: String = logBuilder
        // Messages about a missing ENML file are appended after the summary text, so they end up
        // inside summary.txt.
        val builder = StringBuilder(summary)
        val logFiles = getDbFileList(account, context)
        if (null != account) {
            try {
                val enmlFile = account.localStore.getEnmlPath(
                        noteGuid, overwriteDecryption, false, false)
                if (!TextUtils.isEmpty(enmlFile)) {
                    val file = File(enmlFile!!)
                    if (file.exists()) {
                        logFiles.add(file)
                    } else {
                        logAndAppend("ENML file path does not exist", builder)
                    }
                } else {
                    logAndAppend("ENML file path is empty", builder)
                }
            } catch (e: FileNotFoundException) {
                // Only FileNotFoundException is caught here. Other exceptions from getEnmlPath
                // reach the caller.
                logAndAppend("Error getting ENML file for $noteGuid", builder)
            }

        }
        summary = builder.toString()

        return zipFiles(logFiles, summary)
    }

    @JvmStatic
    fun zipAllLogs(context: Context, summary: CharSequence): File? {
        val logFiles = ArrayList<File>()
        // getDbFileList is called once for each account, so the breadcrumb files are listed once
        // per account. With two accounts, the second copy of each fails as a duplicate entry in
        // zipFiles and is skipped.
        for (aw in Global2.accountManager().getAccounts()) {
            logFiles.addAll(getDbFileList(aw, context))
        }

        // Add the log manager's current files that still exist
        logFiles.addAll(ComponentLocator.find(context, LogManagerProvider::class.java).getLogManager().flushLogFiles()
                .blockingGet().values.filter { it.exists() })

        return zipFiles(logFiles, summary)
    }

    @JvmStatic
    fun buildLogText(context: Context, verboseLogging: Boolean): String {
        val builder = StringBuilder()

        if (verboseLogging || Global2.features().isUnlimited()) {
            for (aw in Global2.accountManager().getAccounts()) {
                appendAccountInfo(aw, builder, context, true)
            }

            builder.append("\n")

            appendDeviceInfo(builder, context)
        } else {
            appendDeviceInfo(builder, context)
            builder.append("\n")

            for (aw in Global2.accountManager().getAccounts()) {
                appendAccountInfo(aw, builder, context, false)
            }
        }

        builder.append("\n").append("Breadcrumbs\n").append("----------------------------------------\n")
                .append(BreadcrumbLog.dump()).append("-------------------------\n")

        return builder.toString()
    }

    @JvmStatic
    fun logIfVerbose(logger: Logger2, msg: String) {
        // Uses the object-level flag that was fixed at initialization, not a value passed in by
        // the caller.
        if (verboseLogging) {
            logger.debug(msg, null)
        }
    }

    @JvmStatic
    fun printStackTraceIfVerbose(ex: Exception) {
        // printStackTrace writes to standard error, not through a Logger2.
        if (verboseLogging) {
            ex.printStackTrace()
        }
    }

    /**
     * Creates a [String] block that describes the given Intent, including
     * any of its contents like extras.
     *
     * @param intent the [Intent] object to interrogate
     * @return a new String representing the contents of this Intent
     */
    @JvmStatic
    fun intentToString(intent: Intent?): String {
        // Example result: the Intent's own toString followed by " - extras: Bundle[a=1, b=[1,
        // 2]]". Each value goes through arrayAwareToString.
        if (intent == null) return "null"

        val result = StringBuilder(intent.toString())
        result.append(" - extras: ")

        val extras = intent.extras
        val extrasString: String

        if (extras == null) {
            extrasString = "null"
        } else if (extras.isEmpty) {
            extrasString = "Empty bundle"
        } else {
            val extrasBuilder = StringBuilder("Bundle[")

            for (key in extras.keySet()) {
                extrasBuilder.append(key).append("=").append(arrayAwareToString(extras.get(key))).append(", ")
            }

            // Lop off last ", "
            extrasBuilder.setLength(extrasBuilder.length-2)
            extrasBuilder.append("]")

            extrasString = extrasBuilder.toString()
        }

        return result.append(extrasString).toString()
    }

    /**
     * A function that acts like [Object.toString], except it handles
     * primitive and object arrays (calling [Arrays.toString] on them instead of [Object.toString]).
     * Byte arrays and the first element of an object array are not converted.
     *
     * @param obj the object to convert [String]
     * @return the String form of `obj`
     * @see Object.toString
     */
    @JvmStatic
    fun arrayAwareToString(obj: Any?): String {
        if (obj == null) return "null"

        // An IntArray of 1 and 2 becomes "[1, 2]". Types not listed, byte arrays included, fall to
        // the plain toString.
        return when (obj) {
            is IntArray -> Arrays.toString(obj)
            is BooleanArray -> Arrays.toString(obj)
            is ShortArray -> Arrays.toString(obj)
            is CharArray -> Arrays.toString(obj)
            is LongArray -> Arrays.toString(obj)
            is FloatArray -> Arrays.toString(obj)
            is DoubleArray -> Arrays.toString(obj)
            is Array<*> -> {
                if (obj.size > 0) {
                    // 7 characters per element is only an initial capacity, and the builder grows
                    // as needed.
                    val builder = StringBuilder(obj.size * 7)

                    // Start the first element
                    builder.append('[').append(obj[0])

                    // Add each subsequent element
                    for (idx in 1 until obj.size) {
                        // Elements after the first are converted recursively, so a nested array in
                        // position two or later is expanded. The first element is appended with
                        // its plain toString.
                        builder.append(", ").append(arrayAwareToString(obj[idx]))
                    }

                    // Close the array
                    builder.append(']')
                    builder.toString()
                } else {
                    "[]"
                }
            }
            else -> obj.toString()
        }
    }

    /**
     * Adds an entry of name -> value to this object's additional metadata
     * map. If the given name is already in the map, the value will be
     * replaced.
     *
     * @param name  the name or key of the new entry
     * @param value the value to associate with the key
     */
    @JvmStatic
    fun addMetadata(name: String, value: String?) {
        // The map is not synchronized. Calls made while appendDeviceInfo iterates it can cut that
        // section short. A null value is kept and printed as "null".
        metadata[name] = value
    }

    /**
     * Describes `str` only by its length in public builds, and returns it unchanged otherwise.
     *
     * @param str the [String] to describe
     * @return a string that describes `str` or `str` itself, depending
     * on runtime environment.
     */
    @JvmStatic
    fun describeLength(str: String): String {
        // For example, "hello" gives "(strlen:5)" in a public build.
        return if (Evernote.isPublicBuild()) {
            "(strlen:${str.length})"
        } else {
            str
        }
    }

    @JvmStatic
    fun logIfNotProduction(logger: Logger2, msg: String) {
        // In public builds the message is dropped entirely.
        if (Evernote.isPublicBuild()) {
            return
        }

        logger.debug(msg, null)
    }

    @JvmStatic
    fun logWithSuffix(logger: Logger2, msg: String, suffix: String) {
        // A non-public build logs "msg - suffix", for example "sync - abc". A public build logs
        // only msg.
        logger.debug(msg + if (!Evernote.isPublicBuild()) " - $suffix" else "", null)
    }

    // Appends a "name: value" line
    private fun StringBuilder.appendField(name: String, value: String?) {
        // A null value is written as the text "null", so appendField("Installer", null) produces
        // "Installer: null" followed by a newline.
        append(name)
        append(": ")
        append(value)
        append("\n")
    }
}
