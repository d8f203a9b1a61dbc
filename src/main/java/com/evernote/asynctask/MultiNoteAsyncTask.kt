/*
 * Serves as the base for background operations applied to several notes at once, started on the
 * shared thread pool through executeMultiNoteTask. Subclasses record outcomes in a TaskState,
 * which counts successes and failures and then shows a snackbar. The snackbar text comes from a
 * plural template chosen by OperationMode and by whether any failure was recorded. It shows an
 * action button only when a subclass supplies both the action text and the listener.
 */
package com.evernote.asynctask

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.support.design.widget.HackedSnackbar
import android.view.View
import androidx.fragment.app.Fragment
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.AppServices
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import logging.Logger2

abstract class MultiNoteAsyncTask(fragment: Fragment, @JvmField protected var account: Account) : ProgressAsyncTask<Void, Void, MultiNoteAsyncTask.TaskState>(fragment) {

    /**
     * count is the total the snackbar reports as ALL; it is passed in and stays separate from the
     * number of names added.
     */
    open class TaskState(@JvmField protected val account: Account, mode: OperationMode, @JvmField var count: Int) {
        private val successNames: MutableList<String?> = ArrayList()

        /**
         * Exposes the same backing list as successNames, typed as read-only, so it reflects later
         * addSuccess calls.
         */
        val successfulNames: List<String?>
            get() = successNames
        @JvmField
        val mode: OperationMode

        private val failureNames: MutableList<String?> = ArrayList()
        val totalCount: Int
            get() = count

        protected open val actionText: String?
            get() = null

        protected open val actionListener: View.OnClickListener?
            get() = null

        init {
            this.mode = mode
        }

        fun addSuccess(name: String?) {
            successNames.add(name)
        }

        fun addFailure(name: String?) {
            failureNames.add(name)
        }

        /**
         * With no view given, the root view of the currently visible activity is used, but only if
         * it is a BetterFragmentActivity; otherwise the snackbar is skipped, an error is logged
         * and null is returned.
         */
        protected fun showSnackbar(view: View?, title: CharSequence, actionText: CharSequence?, listener: View.OnClickListener?, length: Int): HackedSnackbar? {
            var view = view
            if (view == null) {
                val activity: Activity? = AppServices.visibility()?.activity
                if (activity is BetterFragmentActivity) {
                    view = activity.rootView
                }
            }

            if (view != null) {
                val snackbar = HackedSnackbar.make(view, title, length)
                // The action button is added only when both text and listener are present; the
                // base class returns null for both, so subclasses must override the two getters to
                // get a button.
                if (actionText != null && listener != null) {
                    snackbar.setAction(actionText, listener)
                }
                snackbar.show()
                return snackbar
            } else {
                logger.error("showSnackbar(): failed to show snackbar, activity is null.", null)
                return null
            }
        }

        /**
         * Example: 3 names added as successes, 1 failure and count 5 select the failure template
         * with N = 3 and ALL = 5. With no failures, the success template is used instead.
         */
        open fun showCountSnackbar(context: Context, rootView: View?): HackedSnackbar? {
            return showSnackbar(rootView,
                    ComponentLocator.find(context, PluralFormatterProvider::class.java).getFormatter().format(getPlurrTemplateForMode(mode, failureNames.isEmpty()), "N", successNames.size.toString(), "ALL", Integer.toString(count)),
                    actionText, actionListener, 0)
        }
    }

    /**
     * Uses the thread pool executor so that several tasks can run in parallel instead of queuing
     * on the serial default.
     */
    open fun executeMultiNoteTask() {
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    enum class OperationMode {
        CREATE_HOME_SHORTCUTS,
        CREATE_SHORTCUTS,
        DELETE,
        RESTORE,
        DUPLICATE,
        MOVE,
        EXPUNGE,
        COPY_NOTE_LINKS,
        REMOVE_SHORTCUTS,
        UNDO_MOVE
    }

    companion object {
        protected val logger = Logger2("MultiNoteAsyncTask", null)

        @JvmStatic
        fun getPlurrTemplateForMode(mode: OperationMode, success: Boolean): Int {
            // CREATE_HOME_SHORTCUTS and UNDO_MOVE have no template and reach the throwing branch,
            // so showCountSnackbar must not be used for those modes unless a subclass overrides
            // it.
            when (mode) {
                MultiNoteAsyncTask.OperationMode.DELETE, MultiNoteAsyncTask.OperationMode.EXPUNGE -> return if (success) R.string.plural_x_notes_deleted_success else R.string.plural_x_notes_deleted_failure
                MultiNoteAsyncTask.OperationMode.RESTORE -> return if (success) R.string.plural_x_notes_restored_success else R.string.plural_x_notes_restored_failure
                MultiNoteAsyncTask.OperationMode.DUPLICATE -> return if (success) R.string.plural_x_notes_duplicated_success else R.string.plural_x_notes_duplicated_failure
                MultiNoteAsyncTask.OperationMode.MOVE -> return if (success) R.string.plural_x_notes_moved_success else R.string.plural_x_notes_moved_failure
                MultiNoteAsyncTask.OperationMode.COPY_NOTE_LINKS -> return if (success) R.string.plural_x_notes_copied_success else R.string.plural_x_notes_copied_failure
                MultiNoteAsyncTask.OperationMode.CREATE_SHORTCUTS -> return if (success) R.string.plural_x_shortcuts_created_success else R.string.plural_x_shortcuts_created_failure
                MultiNoteAsyncTask.OperationMode.REMOVE_SHORTCUTS -> return if (success) R.string.plural_x_shortcuts_removed_success else R.string.plural_x_shortcuts_removed_failure
                else -> throw IllegalStateException("not implemented")
            }
        }
    }
}
