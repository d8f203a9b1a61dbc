/*
 * Decides, before a single note is moved between notebooks or accounts, whether the user must
 * confirm the move, and collects the state the move task needs. doInBackgroundWork locks the
 * target update GUID, reads share flags and notebook details, and applies a per-notebook-type rule
 * plus a recipient-count threshold to set showWarning, recording any exception in failure.
 * getMoveNotePreCheckerBridgerHelper packages the constructor arguments and the computed fields
 * into MoveNoteAsyncTask.MoveParams. Only in legacy mode does onPostExecute act on the result
 * itself, by toasting an error, showing a confirmation dialog, or starting MoveNoteAsyncTask
 * directly.
 */
package com.evernote.asynctask

import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.database.sqlite.SQLiteQueryBuilder
import android.os.AsyncTask
import android.widget.Toast
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.provider.NotebookUtil
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.ProgressCallback
import com.evernote.util.ErrorReporter
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.evernote.util.UpdateGuidManager
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import logging.Logger2

/**
 * The nullable targetAccount parameter is not stored as given; init replaces null with
 * sourceAccount, so the field is never null.
 */
open class MoveNotePreCheckAsyncTask(
        private val context: Context,
        private val sourceAccount: Account,
        targetAccount: Account?,
        private val noteGuid: String?,
        private val sourceNotebookGuid: String?,
        private val fromSourceNotebook: Boolean,
        private val targetNotebookGuid: String?,
        private val toTargetNotebook: Boolean,
        protected val progressListener: ProgressCallback?,
        private val fromName: String?,
        private val toName: String?,
        private val trackingSource: String?
) : AsyncTask<Void, Void, MoveNotePreCheckAsyncTask.PreCheckResult>() {

    private val targetAccount: Account
    private var sourceNotebook: NotebookUtil.NotebookRecord? = null
    private var targetNotebook: NotebookUtil.NotebookRecord? = null
    private var failure: Exception? = null
    private var targetNoteGuid: String? = null
    private var legacyMode: Boolean = false
    private var sameAccount: Boolean = false
    private var sameNotebook: Boolean = false
    /**
     * ReminderUtil.getReminderStatus fills these three slots in the background; hasShares is true
     * if any slot is set and isShared mirrors slot 0.
     */
    private val shareFlags = BooleanArray(3)
    private var hasShares: Boolean = false
    private var isShared: Boolean = shareFlags[0]

    private val pluralFormatter: PluralFormatter

    init {
        this.targetAccount = targetAccount ?: this.sourceAccount
        this.pluralFormatter = ComponentLocator.find(context, PluralFormatterProvider::class.java).getFormatter()
    }

    /**
     * A null record counts as PERSONAL, which is the case whenever the matching from/to flag is
     * false, because the record is then never loaded; a nonzero businessId means BUSINESS and
     * otherwise LINKED.
     */
    private fun getNotebookType(n: NotebookUtil.NotebookRecord?): NotebookUtil.NotebookType =
            n?.let {
                if (it.businessId != 0) {
                    NotebookUtil.NotebookType.BUSINESS
                } else {
                    NotebookUtil.NotebookType.LINKED
                }
            } ?: NotebookUtil.NotebookType.PERSONAL

    /**
     * Follows the same null and businessId rules as getNotebookType but returns a localized label.
     */
    private fun getNotebookTypeString(n: NotebookUtil.NotebookRecord?): String =
            n?.let {
                if (it.businessId != 0) {
                    context.getString(R.string.biz)
                } else {
                    context.getString(R.string.linked)
                }
            } ?: context.getString(R.string.personal)

    /**
     * Is true whenever doInBackgroundWork has not yet run, as well as after it finishes without an
     * exception.
     */
    fun backgroundWorkCompletedSuccessfully(): Boolean = failure == null

    /**
     * Exceptions are caught and stored rather than thrown, so a PreCheckResult is returned even on
     * failure and callers must check backgroundWorkCompletedSuccessfully.
     */
    fun doInBackgroundWork(): PreCheckResult {
        logger.info("Starting note move... Figuring out if the user should be warned against the move.", null)
        var showWarning = false

        try {
            try {
                // The GUID stays locked until the outer finally block, which unlocks it on both
                // success and failure and ignores errors from the unlock.
                targetNoteGuid = UpdateGuidManager.getInstance().getUpdateGuid(targetAccount, targetNotebookGuid)
                UpdateGuidManager.getInstance().lock(targetNoteGuid)

                // Is only true when neither side is notebook-scoped and both accounts are equal.
                sameAccount = !fromSourceNotebook && !toTargetNotebook && sourceAccount == targetAccount
                ReminderUtil.getReminderStatus(sourceAccount, shareFlags, noteGuid, fromSourceNotebook)
                hasShares = shareFlags[0] or shareFlags[1] or shareFlags[2]
                isShared = shareFlags[0]

                if (fromSourceNotebook) {
                    sourceNotebook = sourceAccount.notebooks().getNotebookDetail(sourceNotebookGuid)
                }

                if (toTargetNotebook) {
                    targetNotebook = targetAccount.notebooks().getNotebookDetail(targetNoteGuid)
                }

                // Marks the same notebook only when both notebooks carry one nonzero business id
                // that also equals the business id of both accounts. The !! operators assume both
                // records loaded whenever both flags are set.
                if (fromSourceNotebook && toTargetNotebook && sourceNotebook!!.businessId != 0 && targetNotebook!!.businessId != 0 && sourceNotebook!!.businessId == targetNotebook!!.businessId && sourceNotebook!!.businessId == sourceAccount.info().businessId && sourceNotebook!!.businessId == targetAccount.info().businessId) {
                    sameNotebook = true
                }

                // Linked and business notebooks allow one share entry before a warning is needed
                var shareThreshold = 0
                // Example: a linked source notebook with an identical linked target and two
                // recipients gets no type-based warning, then 2 > 1 triggers one. A personal note
                // moving to a linked notebook warns if any shared_notes row exists.
                val commonType = getNotebookType(sourceNotebook)
                val destType = getNotebookType(targetNotebook)
                getNotebookTypeString(targetNotebook)
                when (commonType) {
                    // Moves between personal notebooks skip the query entirely and fall through to
                    // the recipient count with a threshold of 0.
                    NotebookUtil.NotebookType.PERSONAL -> if (commonType != destType) {
                        val qb = SQLiteQueryBuilder.buildQueryString(false, "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id", arrayOf("privilege"), "shared_notes.note_guid=?", null, null, null, null)
                        val db = sourceAccount.databaseHelper().writableDatabase
                        var cursor: Cursor? = null
                        try {
                            cursor = db.rawQuery(qb, arrayOf(noteGuid))
                            // Any row in shared_notes for this note is enough to warn; the count
                            // of rows is not used beyond that.
                            showWarning = cursor != null && cursor.count > 0
                        } catch (e: Exception) {
                            logger.error("Error querying share note privilege", e)
                            throw e
                        } finally {
                            cursor?.close()
                        }
                    }

                    NotebookUtil.NotebookType.LINKED -> {
                        shareThreshold = 1
                        showWarning = commonType != destType || !sourceNotebook!!.userName.equals(targetNotebook!!.userName)
                    }
                    NotebookUtil.NotebookType.BUSINESS -> {
                        shareThreshold = 1
                        showWarning = commonType != destType || sourceNotebook!!.businessId != targetNotebook!!.businessId
                    }
                    else -> {
                    }
                }

                // The recipient count is a fallback used only when the type rules above did not
                // already require a warning; a personal source warns on any recipient, linked and
                // business sources only on more than one.
                if (!showWarning) {
                    showWarning = sourceAccount.notebooks().countNotebookRecipients(sourceNotebookGuid, fromSourceNotebook) > shareThreshold
                }
            } catch (e: Exception) {
                logger.error("Failed to find out more information about the source & target notebooks", e)
                ErrorReporter.report(e)
                failure = e
            }
        } finally {
            try {
                UpdateGuidManager.getInstance().unlock(targetNoteGuid)
            } catch (ignored: Exception) {
            }

        }
        return PreCheckResult().let {
            it.showWarning = showWarning
            it
        }
    }

    /**
     * Is meant to be called after doInBackgroundWork, because the failure, GUID, notebook and
     * share fields it copies are filled in there.
     */
    fun getMoveNotePreCheckerBridgerHelper() : MoveNoteAsyncTask.MoveParams {
        return MoveNoteAsyncTask.MoveParams(
                context,
                sourceAccount,
                targetAccount,
                noteGuid,
                sourceNotebookGuid,
                fromSourceNotebook,
                targetNotebookGuid,
                toTargetNotebook,
                progressListener,
                fromName,
                toName,
                trackingSource,
                failure,
                targetNoteGuid,
                sameAccount,
                sameNotebook,
                sourceNotebook,
                targetNotebook,
                hasShares,
                isShared
        )
    }

    /**
     * Is also called by the dialog's negative button, so cancelling the warning hides progress
     * through this path.
     */
    override fun onCancelled() {
        if (progressListener != null) {
            progressListener.hideProgress()
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
        progressListener?.showProgress()
    }

    /**
     * Must be set before execution, since onPostExecute reads it only once it runs.
     */
    fun runInLegacyMode(shouldExecute: Boolean) {
        legacyMode = shouldExecute
    }



    override fun doInBackground(vararg params: Void?): PreCheckResult {
        return doInBackgroundWork()
    }

    /**
     * Outside legacy mode the task does nothing with the result beyond hiding progress.
     */
    override fun onPostExecute(result: PreCheckResult) {
        if (!legacyMode) {
            logger.info("onPostExecute - not in legacy mode; returning now", null)
            if (progressListener != null) {
                progressListener.hideProgress()
            }
            return
        }
        if (!backgroundWorkCompletedSuccessfully()) {
            logger.error("Move note failed... Failed to find out about the source & target notebooks", failure)
            progressListener?.hideProgress()
            // The toast reports an unreachable network when that is detected and a generic failure
            // otherwise.
            if (NetworkUtils.isNetworkUnreachable(context)) {
                ToastUtils.showText(context.resources.getString(R.string.network_is_unreachable), Toast.LENGTH_LONG)
            } else {
                ToastUtils.showText(context.resources.getString(R.string.operation_failed), Toast.LENGTH_LONG)
            }
            return
        }
        // Every plural string is formatted with N = 1, because this task always moves exactly one
        // note.
        if (result.showWarning) {
            ENAlertDialogBuilder(context)
                    .setTitle(pluralFormatter.format(R.string.plural_move_notes_warn_title, "N", 1.toString()))
                    .setMessage(pluralFormatter.format(R.string.plural_move_notes_warn_message, "N", 1.toString()))
                    .setPositiveButton(pluralFormatter.format(R.string.plural_move_notes_warn_btn_ok, "N", 1.toString()), DialogInterface.OnClickListener { dialog, which ->
                        MoveNoteAsyncTask(getMoveNotePreCheckerBridgerHelper() ).executeOnExecutor(THREAD_POOL_EXECUTOR)
                        // Progress is shown again only after the user confirms, because the
                        // progress indicator was hidden while the dialog was open.
                        progressListener?.showProgress()
                    })
                    .setNegativeButton(context.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> onCancelled() })
                    .create()
                    .show()
            progressListener?.hideProgress()
        } else {
            // With no warning needed, the move starts at once and without asking.
            MoveNoteAsyncTask(getMoveNotePreCheckerBridgerHelper()).executeOnExecutor(THREAD_POOL_EXECUTOR)
        }
    }



    class PreCheckResult {
        @JvmField var showWarning: Boolean = false
    }

    companion object {
        protected val logger = Logger2("MoveNotePreCheckAsyncTask", null)
    }
}
