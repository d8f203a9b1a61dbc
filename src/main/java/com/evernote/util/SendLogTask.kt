/*
 * Collects diagnostic text and zips the logs on a background thread while a cancelable progress
 * dialog shows over the calling screen, then offers the zip through a share chooser. The screen is
 * held by a weak reference, and each UI step first checks that it still exists and has not exited.
 * attachActivity swaps in a new screen and shows the dialog again. Subclasses can replace the
 * collection step or the step after the task ends.
 */
package com.evernote.util

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import androidx.annotation.UiThread
import androidx.core.content.FileProvider
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.ui.ActivityExitable
import com.evernote.ui.helper.ShareUtils
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import logging.Logger2
import service.factory.SharingUriHelper
import java.io.File
import java.lang.ref.WeakReference

open class SendLogTask(activity: ActivityExitable) : AsyncTask<Void, Void, File>() {
	protected var progressDialog: ProgressDialog? = null
	private var progressShown = false
	@JvmField
	protected val logBuilder = StringBuilder()
	/**
	 * A weak reference, so a running task does not keep a closed screen alive.
	 */
	private var activityRef: WeakReference<ActivityExitable> = WeakReference(activity)
	@JvmField
	protected val context: Context

	init {
		// The application context is used for work that must outlive the screen.
		context = Evernote.getAppContext()
	}

	private fun cancelSendLogTask() {
		// Cancels only while running, and asks for the worker thread to be interrupted.
		if (status == Status.RUNNING) {
			cancel(true)
		}
	}

	/**
	 * Dismisses the progress dialog if the activity is still around
	 */
	private fun dismissProgressDialog() {
		val activity = activityRef.get()
		if (activity == null || activity.isExited) {
			return
		}
		if (progressDialog != null && progressDialog!!.isShowing) {
			progressDialog!!.dismiss()
			progressDialog = null
		}
	}

	private fun showProgressDialog(message: String) {
		val activity = activityRef.get()
		if (activity == null || activity.isExited) {
			return
		}
		progressDialog = ProgressDialog(activity.self())
		progressDialog!!.isIndeterminate = true
		progressDialog!!.setMessage(message)
		progressDialog!!.setCancelable(true)
		// Dismissing the dialog by the user cancels the whole task.
		progressDialog!!.setOnCancelListener { cancelSendLogTask() }
		progressDialog!!.show()
	}

	protected open fun afterPostExecute(logFile: File?) {
		if (logFile != null) {
			val authService = ComponentLocator.find(context, ApplicationComponent::class.java).sharingUriHelper()
			authService.createContentUri(logFile, SharingUriHelper.AccessMode.READ)
			// The collected text goes into EXTRA_TEXT, next to the zip.
			val intent = Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
					.putExtra(Intent.EXTRA_TEXT, logBuilder.toString())
					.setType("application/zip")
			try {
				val activity = activityRef.get()
				if (activity == null || activity.isExited) {
					return
				}
				// The zip is copied into the external cache directory before a FileProvider URI is
				// made for the copy.
				val shareFile = File(context.externalCacheDir, logFile.name)
				FileUtils.copyFile(logFile, shareFile)
				val shareUri = FileProvider.getUriForFile(context, "com.obnevio.oldEverTask", shareFile)
				if (shareUri != null) {
					// let WeChat read the shared log file
					context.grantUriPermission("com.tencent.mm",shareUri,Intent.FLAG_GRANT_READ_URI_PERMISSION)
				}
				intent.putExtra(Intent.EXTRA_STREAM,shareUri)
				ShareUtils(activity.self(), AppServices.accountManager().getAccount())
						.showShareChooser(intent, true, null, null, "application/zip", shareUri)
			} catch (e: Exception) {
				logger.error("starting activity error" + e.message, e)
			}
		}
	}

	//convenient method to attach/reattach invoking activity context for dialog 方法便于调用context重新附加活动
	@UiThread
	fun attachActivity(activity: ActivityExitable) {
		activityRef = WeakReference(activity)
		// Shows the dialog again over the new screen only when one was shown and is still visible.
		if (progressDialog != null && progressDialog!!.isShowing && progressShown) {
			//activity changed, resubmit dialog with new context
			onPreExecute()
		}
	}

	protected open fun doInBackgroundInternal(): File? {
		// The diagnostic text, followed by two line separators, also goes into the zip and later
		// into the share text.
		logBuilder.append(DiagnosticsReporter.buildLogText(context, true)).append(DiagnosticsReporter.lineSeparator).append(DiagnosticsReporter.lineSeparator)
		return DiagnosticsReporter.zipAllLogs(context, logBuilder)
	}

	override fun onPreExecute() {
		if (activityRef.get() == null) {
			return
		}
		showProgressDialog(context.getString(R.string.retrieving_log))
		progressShown = true
	}

	override fun doInBackground(vararg voids: Void): File? {
		logger.error("doInBackground()", null)
		return doInBackgroundInternal()
	}

	override fun onPostExecute(logFile: File?) {
		// The dialog is dismissed before sharing starts.
		dismissProgressDialog()
		afterPostExecute(logFile)
	}

	companion object {
		@JvmField
		protected val logger = Logger2.create(SendLogTask::class.java)
	}

}
